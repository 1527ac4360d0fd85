/*
 * Holds one message with its content, type, attachment, source, tag, reply and handled or agreed
 * flags. It is Serializable so it can be passed as a whole object.
 */
package com.gc.gamemonitor.parent.domain;

import java.io.Serializable;

public class OneUserMsgBean implements Serializable {

    public long id;
    public String created_time;
    public String content;
    public String msg_type;
    public String attach;
    public String src_name;
    public String tag;
    public String reply;
    public boolean is_deal;
    public boolean agreed;

    /**
     * Unlike the snake_case fields above, tagUrl is a camelCase field holding a URL for the tag.
     */
    public String tagUrl;
}
