/*
 * Builds the body for registering a device and keeps the response as a raw String. The JSON
 * carries one identifier, either uuid or registionID, plus the mac and device name. The overrides
 * give BaseHttpProtocol the fixed endpoint, this body and String.class.
 */
package com.gc.gamemonitor.parent.protocol.http;

import android.text.TextUtils;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class AddDeviceProtocol extends BaseHttpProtocol<String> {

    private String registionID;
    private String uuid;
    private String mac;
    private String deviceName;

    public AddDeviceProtocol(String registionID, String uuid, String mac, String deviceName) {
        this.registionID = registionID;
        this.uuid = uuid;
        this.mac = mac;
        this.deviceName = deviceName;
    }

    @Override
    public String getUrlString() {
        return"https://game.example:8001/addDevice";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // uuid wins whenever it is non-empty, and registionID is sent only when uuid is null or
        // empty, so the body never holds both keys. Example: uuid empty and registionID "r1" give
        // {"registionID":"r1","mac":...,"deviceName":...}.
        if (TextUtils.isEmpty(uuid)) {
            joRoot.addProperty("registionID", registionID);
        } else {
            joRoot.addProperty("uuid", uuid);
        }
        joRoot.addProperty("mac", mac);
        joRoot.addProperty("deviceName", deviceName);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<String> getClassOfT() {
        return String.class;
    }

}
