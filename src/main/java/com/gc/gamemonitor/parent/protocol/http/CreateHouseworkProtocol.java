/*
 * Creates a housework item from a name, an earn_time, a group type string and a list of child ids.
 * The ids are sent as a JSON array, and the reply is parsed into CreateHouseworkResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CreateHouseworkResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CreateHouseworkProtocol extends BaseHttpProtocol<CreateHouseworkResult> {

    private String name;
    private int earn_time;
    private String group_type;
    private ArrayList<Long> childs;

    public CreateHouseworkProtocol(String name, int earn_time, String group_type, ArrayList<Long> childs) {
        this.name = name;
        this.earn_time = earn_time;
        this.group_type = group_type;
        this.childs = childs;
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
        joRoot.addProperty("group_type", group_type);
        JsonArray jaChildIds = new JsonArray();
        // A null child list is replaced by an empty one and stored back in the field. The body
        // therefore always has a "childs" array, at least [], and later calls also see the empty
        // list.
        if (childs == null)
            childs = new ArrayList<>();

        // Each Long is unboxed to long here, so a null element throws NullPointerException.
        // Example: ids [3, 8] give "childs":[3,8].
        for (long childId : childs)
            jaChildIds.add(childId);
        joRoot.add("childs", jaChildIds);
        final String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<CreateHouseworkResult> getClassOfT() {
        return CreateHouseworkResult.class;
    }

}
