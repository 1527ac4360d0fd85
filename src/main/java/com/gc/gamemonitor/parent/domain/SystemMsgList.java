/*
 * Holds one page of system messages along with the previous and next page links and the count.
 * Each entry carries a numeric type and the comment, reply and game details, so one class covers
 * several kinds of message.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class SystemMsgList {

    public String previous;
    public String next;
    public int count;
    public ArrayList<SystemMsgInfo> results;

    public class SystemMsgInfo {
        public String company;
        public String reply;
        public String url;
        public String created_time;
        public String game_image;
        public long id;
        public int type;
        public String comment;
        public String game_name;
    }
}
