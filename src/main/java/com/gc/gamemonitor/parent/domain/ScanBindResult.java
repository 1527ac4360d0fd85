/*
 * Holds the code and msg status fields of a scan bind reply.
 */
package com.gc.gamemonitor.parent.domain;

public class ScanBindResult {
    public int code;
    public String msg;
}
