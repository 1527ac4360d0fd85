/*
 * Fetches the time-slot configuration of one device. The device id is placed in the URL path, the
 * request is a GET with no body, and the reply is read as a OneDeviceTimeslot.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.OneDeviceTimeslot;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 获取一个设备时间段接口协议
 */
public class GetOneDeviceTimeslotProtocol extends BaseHttpProtocol<OneDeviceTimeslot> {
    private long deviceId;

    public GetOneDeviceTimeslotProtocol(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getUrlString() {
        // This is the same path that DeleteDeviceProtocol builds; only the GET method here sets
        // the two requests apart.
        return "http://203.0.113.10:8000/device/" + deviceId + "/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<OneDeviceTimeslot> getClassOfT() {

        return OneDeviceTimeslot.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
