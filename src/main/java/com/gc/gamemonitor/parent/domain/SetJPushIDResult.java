/*
 * Holds the code and msg status fields after registering a JPush ID.
 */
package com.gc.gamemonitor.parent.domain;

public class SetJPushIDResult {
    public int code;
    public String msg;
}
