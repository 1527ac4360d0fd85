/*
 * Builds a PATCH request that updates one message, named by its id in the URL path, with two flags
 * sent as a JSON body. The reply is parsed into SetMsgReadedResult. The constructor fixes all
 * request data, so each instance describes exactly one call.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SetMsgReadedResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class SetMsgReadedProtocol extends BaseHttpProtocol<SetMsgReadedResult> {

    private long msgId;
    private boolean is_deal;
    private boolean agreed;

    public SetMsgReadedProtocol(long msgId, boolean is_deal, boolean agreed){
        this.msgId = msgId;
        this.is_deal = is_deal;
        this.agreed = agreed;
    }

    @Override
    public String getUrlString() {
        // The id sits between slashes, so msgId 42 gives a path ending in /message/messages/42/.
        return "http://203.0.113.10:8000/message/messages/" + msgId + "/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // The body is an object with two booleans, e.g. {"is_deal":true,"agreed":false}.
        joRoot.addProperty("is_deal", is_deal);
        joRoot.addProperty("agreed", agreed);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<SetMsgReadedResult> getClassOfT() {
        return SetMsgReadedResult.class;
    }

    @Override
    public String getMethodType() {
        return "PATCH";
    }
}
