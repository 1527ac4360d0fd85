/*
 * Holds the code and msg status fields of the second change-phone step.
 */
package com.gc.gamemonitor.parent.domain;

public class ChangePhoneStep2Result {
    public int code;
    public String msg;
}
