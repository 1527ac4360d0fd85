/*
 * Posts a single id in a JSON body and returns the reply as a raw String, without mapping it to a
 * domain type.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class BindFamilyProtocol extends BaseHttpProtocol<String> {

    private long id;

    public BindFamilyProtocol(long id) {
        this.id = id;
    }

    @Override
    public String getUrlString() {
        return"https://game.example:8001/bindFamily";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // Example: id 7 produces the body {"id":7}.
        joRoot.addProperty("id", id);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<String> getClassOfT() {
        return String.class;
    }

}
