/*
 * Fetches one user's task list with a GET whose path embeds the user id, sends no body, and
 * decodes the reply as a list of OneUserTaskBean.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.OneUserTaskBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取某个用户正在执行的任务列表
 */
public class GetOneUserTaskProtocol extends BaseHttpProtocol<ArrayList<OneUserTaskBean>>{
    private long userId;

    public GetOneUserTaskProtocol(long userId) {
        this.userId = userId;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/housework-list/"+userId+"/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    /**
     * This returns null because a Class object cannot carry the list's element type. getType below
     * supplies the full ArrayList<OneUserTaskBean> type instead.
     */
    @Override
    public Class<ArrayList<OneUserTaskBean>> getClassOfT() {
        return null;
    }

    @Override
    public Type getType(){
        return new TypeToken<ArrayList<OneUserTaskBean>>() {}.getType();
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
