/*
 * Holds the code and message of a router Wi-Fi setting reply.
 */
package com.gc.gamemonitor.parent.domain;

public class SetWifiResult {

    public int code;
    public String message;

}
