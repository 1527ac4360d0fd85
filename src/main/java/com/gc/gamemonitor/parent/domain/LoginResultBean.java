/*
 * Holds the login reply: user identity, status code and msg, new-user flag, valid time, token, and
 * the router's 2.4G and 5G MAC addresses.
 */
package com.gc.gamemonitor.parent.domain;

public class LoginResultBean {

    public String username;
    public long id;
    public String role;
    public int code;
    public String msg;
    public boolean is_new;
    public long valid_time;

    public String mac24g;  //路由器2.4GMAC地址
    public String mac5g; //路由器5GMAC地址

    public String token;

}
