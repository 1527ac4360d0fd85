/*
 * Pairs a user string with a device count.
 */
package com.gc.gamemonitor.parent.domain;

public class DeviceUseinfoBean {

    public String user;
    public int count;
}
