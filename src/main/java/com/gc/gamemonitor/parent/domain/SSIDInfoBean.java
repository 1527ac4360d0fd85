/*
 * Holds the router SSID settings reply: code and message, plus the name, password and status for
 * both the 2.4G and 5G bands.
 */
package com.gc.gamemonitor.parent.domain;

public class SSIDInfoBean {

    public int code;
    public String message;
    public String name_24g;
    public String pwd_24g;
    public String status_24g;
    public String name_5g;
    public String pwd_5g;
    public String status_5g;

}
