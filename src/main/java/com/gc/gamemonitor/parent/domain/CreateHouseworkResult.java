/*
 * Holds the code and msg status fields returned after creating housework.
 */
package com.gc.gamemonitor.parent.domain;

public class CreateHouseworkResult {

    public int code;
    public String msg;

}
