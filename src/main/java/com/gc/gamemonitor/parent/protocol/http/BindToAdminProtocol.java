/*
 * Sends one value under the key router_mac to a fixed user endpoint and parses the reply into
 * BindResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.BindResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class BindToAdminProtocol extends BaseHttpProtocol<BindResult> {

    private String router_mac;

    public BindToAdminProtocol(String router_mac) {
        this.router_mac = router_mac;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/bind-admin/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // A null router_mac is still added; JsonObject stores it as a JSON null element, so
        // nothing here rejects a missing MAC.
        joRoot.addProperty("router_mac", router_mac);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<BindResult> getClassOfT() {
        return BindResult.class;
    }

}
