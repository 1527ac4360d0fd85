/*
 * Holds the forgot-password first step's code, msg, token and user id, and is Serializable.
 */
package com.gc.gamemonitor.parent.domain;

import java.io.Serializable;

public class ForgetPasswordOneResult implements Serializable {

    public int code;
    public String msg;
    public String token;
    public long user;
}
