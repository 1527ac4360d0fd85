/*
 * Builds a PATCH request that rewrites one time-shop entry, named by its id in the URL. The JSON
 * body sends name, cost, tag, creator and id, and the reply is read as CreateTimeShopResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CreateTimeShopResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class UpdateTimeShopProtocol extends BaseHttpProtocol<CreateTimeShopResult> {

    private String name;
    private int cost;
    private long tag;
    private long creator;
    private long id;


    public UpdateTimeShopProtocol(String name, int cost, long tag, long creator, long id){
        this.name = name;
        this.cost = cost;
        this.tag = tag;
        this.creator = creator;
        this.id = id;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/trade/time-shop/" + id + "/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("name", name);
        joRoot.addProperty("cost", cost);
        joRoot.addProperty("tag", tag);
        joRoot.addProperty("creator", creator);
        // The id goes out twice, once in the path and once in the body. Both come from the same
        // field, so they always match.
        joRoot.addProperty("id", id);

        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<CreateTimeShopResult> getClassOfT() {
        return CreateTimeShopResult.class;
    }

    @Override
    public String getMethodType() {
        return "PATCH";
    }
}
