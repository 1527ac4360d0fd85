/*
 * Holds a router login reply's code, message and data string.
 */
package com.gc.gamemonitor.parent.domain;

public class RouterLoginResult {

    public int code;
    public String message;
    public String data;
}
