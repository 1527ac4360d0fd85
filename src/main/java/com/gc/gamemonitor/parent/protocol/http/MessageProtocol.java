/*
 * Fetches one page of messages with a GET whose filter and paging values are placed in the query
 * string, and decodes the reply as a MessageList.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.MessageList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * 获取消息列表
 */
public class MessageProtocol extends BaseHttpProtocol<MessageList>{
    private boolean is_deal;
    private int limit;
    private int offset;

    public MessageProtocol(boolean is_deal,int limit,int offset) {
        this.is_deal = is_deal;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public String getUrlString() {
        // The boolean and ints are appended with no encoding. For example, is_deal=false, limit=20
        // and offset=40 give the query "?is_deal=false&limit=20&offset=40".
        return "http://203.0.113.10:8000/message/messages/?is_deal="+is_deal+"&limit="+limit+"&offset="+offset;
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<MessageList> getClassOfT() {
        return MessageList.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
