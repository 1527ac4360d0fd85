/*
 * Fetches one page of missing-game advice. The limit and offset go into the query string, the body
 * is empty, the method is GET, and the reply is read as a SystemMsgList, the same type that
 * GetCommentAdviceProtocol uses.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SystemMsgList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 缺少的游戏建议接口协议
 */
public class GetLackGameAdviceProtocol extends BaseHttpProtocol<SystemMsgList> {

    private int limit;
    private int offset;

    public GetLackGameAdviceProtocol(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public String getUrlString() {
        // The is_solved=true filter is always added. For example, limit 10 and offset 0 request
        // the first ten solved entries.
        return "http://203.0.113.10:8000/advice/gameadvices/?limit=" + limit + "&offset=" + offset+ "&is_solved=true";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<SystemMsgList> getClassOfT() {
        return SystemMsgList.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
