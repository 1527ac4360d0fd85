/*
 * Holds a router error; code starts at -9999 and keeps that value unless set.
 */
package com.gc.gamemonitor.parent.domain;

public class RouterErrorResult {

    public int code = -9999;
    public String message;
}
