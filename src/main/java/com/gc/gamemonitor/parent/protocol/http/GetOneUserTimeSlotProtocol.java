/*
 * Fetches one user's daily time configurations with a GET whose path embeds the user id, sends no
 * body, and decodes the reply as a list of OneUserTimeSlot.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取某个用户的时间配置列表
 */
public class GetOneUserTimeSlotProtocol extends BaseHttpProtocol<ArrayList<OneUserTimeSlot>>{
    private long userId;

    public GetOneUserTimeSlotProtocol(long userId) {
        this.userId = userId;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/user-dayconfigs/"+userId+"/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    /**
     * This returns null because a Class object cannot express ArrayList<OneUserTimeSlot>. The
     * anonymous TypeToken in getType captures that generic type instead.
     */
    @Override
    public Class<ArrayList<OneUserTimeSlot>> getClassOfT() {
        return null;
    }

    @Override
    public Type getType(){
        return new TypeToken<ArrayList<OneUserTimeSlot>>() {}.getType();
    }

    @Override
    public String getMethodType(){
        return "GET";
    }

}
