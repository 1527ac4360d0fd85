/*
 * Fetches one user's running-app history for a given router and date by sending user, router_mac
 * and date as a JSON body, and decodes the reply as a RunningAppList. The MAC is normalised inside
 * getParametersJsonString, so the stored field changes the first time the body is built.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RunningAppList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * 获取某个用户的正在运行的应用列表
 */
public class GetOneUserRunningAppProtocol extends BaseHttpProtocol<RunningAppList>{
    private long user;
    private String router_mac;
    private String date;

    public GetOneUserRunningAppProtocol(long user,String router_mac,String date) {
        this.user = user;
        this.router_mac = router_mac;
        this.date = date;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/block/history/";
    }

    @Override
    public String getParametersJsonString(){
        // The field is rewritten in place, so "AA:BB:CC:00:11:22" becomes "aa-bb-cc-00-11-22". A
        // second call leaves it unchanged, and a null MAC throws here.
        router_mac = router_mac.replace(':','-');
        router_mac = router_mac.toLowerCase();

        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("user",user);
        joRoot.addProperty("router_mac",router_mac);
        joRoot.addProperty("date",date);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<RunningAppList> getClassOfT() {
        return RunningAppList.class;
    }

}
