/*
 * Holds the code, phone and msg after a phone PIN is sent.
 */
package com.gc.gamemonitor.parent.domain;

public class SendPhonePinResult {
    public int code;
    public String phone;
    public String msg;
}
