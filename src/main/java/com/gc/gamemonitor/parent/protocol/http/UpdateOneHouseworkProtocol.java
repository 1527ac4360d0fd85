/*
 * Builds a PATCH request that renames one housework item. The id goes in the URL path, the JSON
 * body holds only name, and the reply is parsed into a single HouseworkInfoBean.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class UpdateOneHouseworkProtocol extends BaseHttpProtocol<HouseworkInfoList.HouseworkInfoBean> {

    private long id;
    private String name;

    public UpdateOneHouseworkProtocol(long id, String name){
        this.id = id;
        this.name = name;
    }


    @Override
    public String getUrlString() {
        // An id of 5 gives a path ending in /houseworks/5/, trailing slash included.
        return "http://203.0.113.10:8000/houseworks/" + id + "/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("name", name);

        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<HouseworkInfoList.HouseworkInfoBean> getClassOfT() {
        return HouseworkInfoList.HouseworkInfoBean.class;
    }

    @Override
    public String getMethodType() {
        return "PATCH";
    }
}
