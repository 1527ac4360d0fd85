/*
 * Holds the code and msg status fields of a logout reply.
 */
package com.gc.gamemonitor.parent.domain;

public class LogoutResult {

    public int code;
    public String msg;
}
