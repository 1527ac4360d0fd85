/*
 * Holds the code and msg status fields returned after creating a task.
 */
package com.gc.gamemonitor.parent.domain;

public class CreateTaskResult {

    public int code;
    public String msg;
}
