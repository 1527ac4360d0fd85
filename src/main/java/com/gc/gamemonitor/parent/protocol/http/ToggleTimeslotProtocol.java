/*
 * Builds a PUT request that sets the on flag of one timeslot, named by its id in the URL path. The
 * body is {"on": true or false}, and the reply is read as ToggleTimeslotResult. Both values are
 * fixed at construction, one instance per call.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ToggleTimeslotResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class ToggleTimeslotProtocol extends BaseHttpProtocol<ToggleTimeslotResult> {

    private boolean on;
    private long timeslotId;

    public ToggleTimeslotProtocol(boolean on, long timeslotId){
        this.on = on;
        this.timeslotId = timeslotId;
    }


    @Override
    public String getUrlString() {
        // A timeslotId of 7 gives a path ending in /device/days/7/.
        return "http://203.0.113.10:8000/device/days/" + timeslotId + "/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("on", on);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<ToggleTimeslotResult> getClassOfT() {
        return ToggleTimeslotResult.class;
    }

    @Override
    public String getMethodType() {
        return "PUT";
    }
}
