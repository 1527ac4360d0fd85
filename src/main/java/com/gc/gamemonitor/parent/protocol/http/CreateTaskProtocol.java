/*
 * Creates one task for a single child and parses the reply into CreateTaskResult. Name, earned
 * time, group type and child id go into a flat JSON object, posted to the same path
 * CreateHouseworkProtocol uses. Here group_type is a long and child is one id, whereas
 * CreateHouseworkProtocol sends a string group type and a childs array.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CreateTaskResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class CreateTaskProtocol extends BaseHttpProtocol<CreateTaskResult> {

    private String name;
    private int earn_time;
    private long group_type;
    private long child;

    public CreateTaskProtocol(String name, int earn_time, long group_type, long child) {
        this.name = name;
        this.earn_time = earn_time;
        this.group_type = group_type;
        this.child = child;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/housework-create/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("name", name);
        joRoot.addProperty("earn_time", earn_time);
        // group_type is written as a JSON number here, not as the string that
        // CreateHouseworkProtocol sends.
        joRoot.addProperty("group_type", group_type);
        // child is sent as one number, not an array. Example: child 12 gives "child":12.
        joRoot.addProperty("child", child);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<CreateTaskResult> getClassOfT() {
        return CreateTaskResult.class;
    }


}
