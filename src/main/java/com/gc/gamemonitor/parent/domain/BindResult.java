/*
 * Holds the code and msg status fields of a bind request reply.
 */
package com.gc.gamemonitor.parent.domain;

public class BindResult {

    public int code;
    public String msg;
}
