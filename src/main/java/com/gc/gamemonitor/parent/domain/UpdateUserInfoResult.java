/*
 * Holds the nick name, avatar URL, code and msg after a user info update.
 */
package com.gc.gamemonitor.parent.domain;

public class UpdateUserInfoResult {

    public String nick_name;
    public int code;
    public String msg;
    public String avatar_url;
}
