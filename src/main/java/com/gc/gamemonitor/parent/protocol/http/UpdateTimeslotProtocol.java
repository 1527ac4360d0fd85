/*
 * Builds a PATCH request that sets start_time, sent as the only JSON field, and reads the reply as
 * UpdateTimeslotResult. The URL names a fixed dayconfigs record with id 1, so the constructor
 * takes no id and every instance targets that same record.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.UpdateTimeslotResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class UpdateTimeslotProtocol extends BaseHttpProtocol<UpdateTimeslotResult> {

    private String start_time;

    public UpdateTimeslotProtocol(String start_time){
        this.start_time = start_time;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/dayconfigs/1/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("start_time", start_time);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<UpdateTimeslotResult> getClassOfT() {
        return UpdateTimeslotResult.class;
    }

    @Override
    public String getMethodType() {
        return "PATCH";
    }

}
