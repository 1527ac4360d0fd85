/*
 * Holds old_password, code and msg from a password update reply.
 */
package com.gc.gamemonitor.parent.domain;

public class UpdatePasswordResult {

    public String old_password;
    public int code;
    public String msg;
}
