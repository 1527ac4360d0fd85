/*
 * Builds a request to a separate HTTPS device server that reports this device's identity and
 * network addresses. It skips the token step and returns the reply as a String. The JSON body
 * carries uuid or registionID, never both, plus mac and routerMac.
 */
package com.gc.gamemonitor.parent.protocol.http;

import android.text.TextUtils;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class UpdateDeviceProtocol extends BaseHttpProtocol<String> {

    private String registionID;
    private String uuid;
    private String mac;
    private String routerMac;

    public UpdateDeviceProtocol(String registionID, String uuid,String mac, String routerMac){
        this.registionID = registionID;
        this.uuid = uuid;
        this.mac = mac;
        this.routerMac = routerMac;
    }

    @Override
    public boolean isNeedAddToken() {
        return false;
    }

    @Override
    public String getUrlString() {
        return "https://device-server.example:8001/updateDevice";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();

        // TextUtils.isEmpty treats null and "" alike, so registionID is sent only when uuid is
        // null or empty. For example, a non-empty uuid is sent and registionID is left out.
        if (TextUtils.isEmpty(uuid)){
            joRoot.addProperty("registionID", registionID);
        }else{
            joRoot.addProperty("uuid", uuid);
        }
        joRoot.addProperty("mac", mac);
        joRoot.addProperty("routerMac", routerMac);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<String> getClassOfT() {
        return String.class;
    }
}
