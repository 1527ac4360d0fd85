/*
 * Sends a GET with no body and no path parameter, and decodes the reply as a GetRouterInfoResult.
 * No value from this class identifies the router or user, so the request depends on what
 * accompanies it outside these methods.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.GetRouterInfoResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

public class GetRouterIdProtocol extends BaseHttpProtocol<GetRouterInfoResult> {

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/ap-id/";
    }

    @Override
    public String getParametersJsonString(){
        return "";
    }
    
    @Override
    public Class<GetRouterInfoResult> getClassOfT() {
        return GetRouterInfoResult.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
