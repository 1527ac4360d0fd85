/*
 * Holds the code and msg status fields of a change-phone-by-password reply.
 */
package com.gc.gamemonitor.parent.domain;

public class ChangePhoneByPwdResult {
    public int code;
    public String msg;
}
