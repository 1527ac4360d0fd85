/*
 * Passes or blocks all devices of one user in a single request. The user id goes in the path, the
 * is_pass flag goes in the JSON body, and the reply is decoded as a ReleaseUserAllDeviceResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ReleaseUserAllDeviceResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

// 批量放行一个用户名下所有设备
public class ReleaseUserAllDeviceProtocol extends BaseHttpProtocol<ReleaseUserAllDeviceResult> {
    private long userId;
    private boolean is_pass;

    public ReleaseUserAllDeviceProtocol(long userId,boolean is_pass) {
        this.userId = userId;
        this.is_pass = is_pass;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/user-pass/"+userId+"/";
    }

    @Override
    public String getParametersJsonString(){
        JsonObject joRoot = new JsonObject();
        // The flag is written as a JSON boolean, so passing true sends {"is_pass":true}. The
        // method type is not overridden, so the base class's default is used.
        joRoot.addProperty("is_pass",is_pass);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<ReleaseUserAllDeviceResult> getClassOfT() {
        return ReleaseUserAllDeviceResult.class;
    }

}
