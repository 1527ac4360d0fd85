/*
 * Fetches one page of messages with a GET and parses the reply into MessageList. The paging values
 * go in the query string, not in a body.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.MessageList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

public class AllMessageProtocol extends BaseHttpProtocol<MessageList> {

    private int limit;
    private int offset;

    public AllMessageProtocol(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public String getUrlString() {
        // limit and offset are appended as plain integers. Example: limit 20 and offset 40 give
        // "?limit=20&offset=40".
        return "http://203.0.113.10:8000/message/messages/?limit=" + limit + "&offset=" + offset;
    }

    @Override
    public String getParametersJsonString() {
        // The body is empty because every parameter of this GET travels in the URL.
        return "";
    }

    @Override
    public Class<MessageList> getClassOfT() {
        return MessageList.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }

}
