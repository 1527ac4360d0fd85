/*
 * Assigns a device with a PUT to a path that embeds the device id, and checks the reply by parsing
 * it by hand. The generic result type stays String; checkJsonResult accepts a body only when
 * resolveJson can read id, public and user from it. A user id of -1 means no user in both
 * directions: it goes out as JSON null, and a JSON null user comes back as -1.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.AssignDeviceResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.google.gson.JsonObject;

public class AssignDeviceProtocol extends BaseHttpProtocol<String> {

    private long deviceId;
    private boolean isPublic;
    private long user;

    public AssignDeviceProtocol(long deviceId, boolean isPublic, long user) {
        this.deviceId = deviceId;
        this.isPublic = isPublic;
        this.user = user;
    }

    @Override
    public String getUrlString() {
        // deviceId sits between slashes in the path. Example: id 15 ends the URL with
        // "/device-assign/15/".
        return "http://203.0.113.10:8000/device/device-assign/" + deviceId + "/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("public", isPublic);
        joRoot.addProperty("user", user);
        // a user of -1 means no user and is sent as null
        String jsonStr = getGson().toJson(joRoot).replace("\"user\":-1", "\"user\":null");
        LogKit.v("AssignDeviceProtocol:" + jsonStr);
        return jsonStr;
    }

    @Override
    public Class<String> getClassOfT() {
        return String.class;
    }

    @Override
    public boolean checkJsonResult(String bodyString) {
        AssignDeviceResult assignDeviceResult = resolveJson(bodyString);
        return (assignDeviceResult != null);
    }

    /**
     * Reads the body field by field so that a nullable user can be turned into -1. A malformed
     * body, a missing id, public or user key (get returns null and the next call throws), or a
     * non-numeric value is caught, printed, and gives null.
     */
    public AssignDeviceResult resolveJson(String bodyString) {
        AssignDeviceResult assignDeviceResult = null;
        try {

            JsonObject joRoot = getGson().fromJson(bodyString, JsonObject.class);
            long id = joRoot.get("id").getAsLong();
            boolean isPublic = joRoot.get("public").getAsBoolean();
            long userId;
            // A JSON null user maps to -1, matching the outgoing encoding. Example:
            // {"id":5,"public":true,"user":null} gives id 5, isPublic true, userId -1.
            if (joRoot.get("user").isJsonNull())
                userId = -1;
            else
                userId = joRoot.get("user").getAsLong();

            assignDeviceResult = new AssignDeviceResult();
            assignDeviceResult.id = id;
            assignDeviceResult.isPublic = isPublic;
            assignDeviceResult.userId = userId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return assignDeviceResult;
    }

    @Override
    public String getMethodType() {
        return "PUT";
    }

}
