/*
 * Sends a parent's answer to a time-shop request. A fixed host is joined with the caller's
 * confirmUrl to form the URL, and agreed, bonus and reply go out as one JSON object. The response
 * is parsed into AgreeTimeShopAskResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.AgreeTimeShopAskResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class AgreeTimeShopAskProtocol extends BaseHttpProtocol<AgreeTimeShopAskResult> {

    private String confirmUrl;
    private boolean agreed;
    private int bonus;
    private String reply;

    public AgreeTimeShopAskProtocol(String confirmUrl, boolean agreed, int bonus, String reply) {
        this.confirmUrl = confirmUrl;
        this.agreed = agreed;
        this.bonus = bonus;
        this.reply = reply;
    }

    @Override
    public String getUrlString() {
        // No separator is added between the port and confirmUrl, so the caller's path must supply
        // the leading "/". A null confirmUrl becomes the literal text "null".
        return "http://203.0.113.10:8000" + confirmUrl;
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("agreed", agreed);
        joRoot.addProperty("bonus", bonus);
        // A null reply is handed to addProperty, which stores it as a JSON null element rather
        // than throwing.
        joRoot.addProperty("reply", reply);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<AgreeTimeShopAskResult> getClassOfT() {
        return AgreeTimeShopAskResult.class;
    }

}
