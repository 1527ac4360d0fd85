/*
 * Fetches the devices linked to one family member. The user id is the last path segment and the
 * request is a GET. The reply is a JSON array of FamilyAllDeviceList.DeviceInfo, whose generic
 * type is given through getType.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description 获取某一位家庭成员关联的设备列表接口协议
 */
public class GetOneUserDeviceProtocol extends BaseHttpProtocol<ArrayList<FamilyAllDeviceList.DeviceInfo>> {

    private long userId;

    public GetOneUserDeviceProtocol(long userId) {
        this.userId = userId;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/user-devices/" + userId + "/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<ArrayList<FamilyAllDeviceList.DeviceInfo>> getClassOfT() {
        // Returns null because ArrayList<FamilyAllDeviceList.DeviceInfo> is not expressible as a
        // Class; getType provides it.
        return null;
    }

    @Override
    public Type getType() {
        // The TypeToken keeps the DeviceInfo element type, so entries are not read as untyped
        // maps.
        return new TypeToken<ArrayList<FamilyAllDeviceList.DeviceInfo>>() {
        }.getType();
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
