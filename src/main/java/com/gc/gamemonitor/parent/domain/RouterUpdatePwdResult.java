/*
 * Holds the code and message of a router password update reply.
 */
package com.gc.gamemonitor.parent.domain;

public class RouterUpdatePwdResult {

    public int code;
    public String message;
}
