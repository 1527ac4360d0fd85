/*
 * Fetches the usage records of one device. The device id is the last path segment, the request is
 * a GET with no body, and the reply is a JSON array. Because that array is generic, getType
 * describes it rather than getClassOfT.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.DeviceUseinfoBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description 获取设备使用情况接口协议
 */
public class GetDeviceUseinfoProtocol extends BaseHttpProtocol<ArrayList<DeviceUseinfoBean>> {

    private long deviceId;

    public GetDeviceUseinfoProtocol(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/records/" + deviceId + "/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<ArrayList<DeviceUseinfoBean>> getClassOfT() {
        // Returns null because ArrayList<DeviceUseinfoBean> cannot be expressed as a Class object;
        // getType below provides the parameterized type.
        return null;
    }

    @Override
    public Type getType() {
        // The TypeToken keeps the element type, so each array entry is deserialized as a
        // DeviceUseinfoBean.
        return new TypeToken<ArrayList<DeviceUseinfoBean>>() {
        }.getType();
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
