/*
 * Requests the global device list with a plain GET and no parameters, and reads the reply as a
 * DeviceInfoList.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.DeviceInfoList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 获取全局设备列表接口协议
 */
public class GetDeviceListProtocol extends BaseHttpProtocol<DeviceInfoList> {


    @Override
    public String getUrlString() {
        // The limit is fixed at 1000, so a single call asks for up to 1000 devices and never pages
        // further.
        return "http://203.0.113.10:8000/device/deivce-list/?limit=1000";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<DeviceInfoList> getClassOfT() {
        return DeviceInfoList.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
