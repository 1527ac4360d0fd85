/*
 * Posts an id and a banned flag as one JSON object to a fixed family endpoint and parses the reply
 * into BannedNormalParentResult. Both true and false are sent as-is, so the same class sets and
 * clears the flag.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.BannedNormalParentResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class BannedNormalParentProtocol extends BaseHttpProtocol<BannedNormalParentResult> {

    private long id;
    private boolean banned;

    public BannedNormalParentProtocol(long id, boolean banned) {
        this.id = id;
        this.banned = banned;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/family/parent-ban/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // id is a long and is written as a JSON number. Example: id 9 with banned true gives
        // {"id":9,"banned":true}.
        joRoot.addProperty("id", id);
        joRoot.addProperty("banned", banned);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<BannedNormalParentResult> getClassOfT() {
        return BannedNormalParentResult.class;
    }

}
