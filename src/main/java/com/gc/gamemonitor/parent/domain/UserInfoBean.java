/*
 * Holds the user's nick name, avatar URL, new-user flag, valid time, code and msg. It is
 * Serializable so it can be passed as one object.
 */
package com.gc.gamemonitor.parent.domain;

import java.io.Serializable;

public class UserInfoBean implements Serializable  {
    public String nick_name;
    public boolean is_new;
    public int code;
    public String msg;
    public String avatar_url;
    public long valid_time;
}
