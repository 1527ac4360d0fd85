/*
 * Holds the code and message of a router network setting reply.
 */
package com.gc.gamemonitor.parent.domain;

public class SetNetworkResult {

    public int code;
    public String message;
}
