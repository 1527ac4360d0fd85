/*
 * Looks up a user by numeric id on the second service host by sending the id in a JSON body, and
 * decodes the reply as a QueryUserResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.QueryUserResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class QueryUserProtocol extends BaseHttpProtocol<QueryUserResult> {
    private long id;

    public QueryUserProtocol(long id) {
        this.id = id;
    }

    @Override
    public String getUrlString() {
        return "https://api.service.example:8001/queryUserById";
    }

    @Override
    public String getParametersJsonString(){
        JsonObject joRoot = new JsonObject();
        // The long is added as a JSON number, so an id of 7 is sent as {"id":7}.
        joRoot.addProperty("id",id);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<QueryUserResult> getClassOfT() {
        return QueryUserResult.class;
    }
}
