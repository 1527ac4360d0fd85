/*
 * Builds a request for the apps played on one device, with the reply parsed as RunningAppList. The
 * device id goes in the URL path, and the body carries the router MAC and a date.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RunningAppList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class ViewRunningAppProtocol extends BaseHttpProtocol<RunningAppList> {

    private long deviceId;
    private String router_mac;
    private String date;

    public ViewRunningAppProtocol(long deviceId, String router_mac, String date){
        this.deviceId = deviceId;
        this.router_mac = router_mac;
        this.date = date;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/block/device-play-list/" + deviceId + "/";
    }

    @Override
    public String getParametersJsonString() {
        // The MAC is rewritten in lowercase with dashes, so AA:BB:CC:DD:EE:FF becomes
        // aa-bb-cc-dd-ee-ff. The field itself is overwritten, but repeat calls give the same
        // result. A null router_mac throws NullPointerException here.
        router_mac = router_mac.replace(':','-');
        router_mac = router_mac.toLowerCase();
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("router_mac", router_mac);
        joRoot.addProperty("date", date);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<RunningAppList> getClassOfT() {
        return RunningAppList.class;
    }
}
