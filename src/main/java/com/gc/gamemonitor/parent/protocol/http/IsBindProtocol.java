/*
 * Asks whether a router MAC is already bound by sending it as the only field of a JSON body, and
 * decodes the reply as an IsBindResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.IsBindResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * 检查当前路由器的MAC是否已经被绑定
 */
public class IsBindProtocol extends BaseHttpProtocol<IsBindResult> {
    private String router_mac;

    public IsBindProtocol(String router_mac) {
        this.router_mac = router_mac;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/is-bind/";
    }

    @Override
    public String getParametersJsonString(){
        JsonObject joRoot = new JsonObject();
        // The MAC is sent exactly as given. GetOneUserRunningAppProtocol, by contrast, lowercases
        // the MAC and swaps its colons for dashes.
        joRoot.addProperty("router_mac",router_mac);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<IsBindResult> getClassOfT() {
        return IsBindResult.class;
    }
}
