/*
 * Holds one page of user messages along with the previous and next page links and the count. Each
 * MessageInfo carries content, type, attachment and source details, plus is_deal and agreed flags.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class MessageList {

    public String previous;
    public String next;
    public int count;
    public ArrayList<MessageInfo> results;

    public class MessageInfo {
        public long id;
        /**
         * The username starts as a fixed default string and keeps it whenever nothing else is
         * assigned.
         */
        public String username = "小明";
        public String content;
        public String msg_type;
        public String created_time;
        public String avatarUrl;
        public String attach;
        public boolean is_deal;
        public boolean agreed;

        public String src_name;
        public String tag;
        public String reply;
    }
}
