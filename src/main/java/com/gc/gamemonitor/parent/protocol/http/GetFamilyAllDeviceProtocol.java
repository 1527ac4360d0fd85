/*
 * Fetches the device statistics for the whole family with a parameterless GET, and reads the reply
 * as a FamilyAllDeviceList.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 获取全家的所有设备列表接口协议
 */
public class GetFamilyAllDeviceProtocol extends BaseHttpProtocol<FamilyAllDeviceList> {

    @Override
    public String getUrlString() {
        // Takes no id or query string, so every instance requests the same resource.
        return "http://203.0.113.10:8000/device/device-statistics/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<FamilyAllDeviceList> getClassOfT() {
        return FamilyAllDeviceList.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
