/*
 * Holds the first change-phone step's code, msg, token and user id.
 */
package com.gc.gamemonitor.parent.domain;

public class ChangePhoneStep1Result {

    public int code;
    public String token;
    public long user;
    public String msg;
}
