/*
 * Deletes one device by id. The id is placed in the URL path, the body is empty, and getMethodType
 * switches the request to DELETE. The reply is typed as a plain String.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 删除一个设备的接口协议
 */
public class DeleteDeviceProtocol extends BaseHttpProtocol<String> {

    private long deviceId;  //设备Id

    public DeleteDeviceProtocol(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getUrlString() {
        // The id is followed by a trailing slash, so id 42 ends the path with "42/".
        return "http://203.0.113.10:8000/device/" + deviceId + "/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<String> getClassOfT() {
        return String.class;
    }

    @Override
    public String getMethodType() {
        return "DELETE";
    }
}
