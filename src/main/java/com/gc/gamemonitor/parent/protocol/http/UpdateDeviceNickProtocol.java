/*
 * Builds a PATCH request that renames one device. The device id goes in the URL path, the new
 * nickname is the only field of the JSON body, and the reply is parsed as a single
 * DeviceInfoList.DeviceInfoBean rather than the list type.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.DeviceInfoList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class UpdateDeviceNickProtocol extends BaseHttpProtocol<DeviceInfoList.DeviceInfoBean> {

    private long deviceId;
    private String device_nick;

    public UpdateDeviceNickProtocol(long deviceId, String device_nick){
        this.deviceId = deviceId;
        this.device_nick = device_nick;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/" + deviceId + "/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // Only device_nick is in the body, so this PATCH names no other device field.
        joRoot.addProperty("device_nick", device_nick);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<DeviceInfoList.DeviceInfoBean> getClassOfT() {
        return DeviceInfoList.DeviceInfoBean.class;
    }

    @Override
    public String getMethodType() {
        return "PATCH";
    }
}
