/*
 * Holds the code and msg status fields of the second forgot-password step.
 */
package com.gc.gamemonitor.parent.domain;

public class ForgetPasswordTwoResult {

    public int code;
    public String msg;
}
