/*
 * Fetches every unhandled message of one user with a GET whose path ends in the user id, sends no
 * body, and decodes the reply as a list of OneUserMsgBean.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取某个用户的所有未处理的消息
 */
public class GetOneUserUnhandleMsgProtocol extends BaseHttpProtocol<ArrayList<OneUserMsgBean>>{
    private long userId;


    public GetOneUserUnhandleMsgProtocol(long userId) {
        this.userId = userId;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/message/un-msg-list/"+userId;
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    /**
     * This returns null because a Class object cannot carry the element type. getType returns the
     * full ArrayList<OneUserMsgBean> type for decoding.
     */
    @Override
    public Class<ArrayList<OneUserMsgBean>> getClassOfT() {
        return null;
    }

    @Override
    public Type getType(){
        return new TypeToken<ArrayList<OneUserMsgBean>>() {}.getType();
    }

    @Override
    public String getMethodType(){
        return "GET";
    }

}
