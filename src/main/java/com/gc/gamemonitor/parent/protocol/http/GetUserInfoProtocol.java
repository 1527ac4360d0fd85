/*
 * Fetches the user's info with a GET that carries no body or path parameter, and decodes the reply
 * as a UserInfoBean. The class holds no state, so the request is identical for each instance.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.UserInfoBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

public class GetUserInfoProtocol extends BaseHttpProtocol<UserInfoBean> {

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/info/";
    }

    @Override
    public String getParametersJsonString(){
        return "";
    }

    @Override
    public Class<UserInfoBean> getClassOfT() {
        return UserInfoBean.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
