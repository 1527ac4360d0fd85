/*
 * Builds the logout request with an empty body and decodes the reply as a LogoutResult.
 * Construction alone ends the Umeng analytics profile session.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.LogoutResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.umeng.analytics.MobclickAgent;

/**
 * 退出登录的请求协议
 */

public class LogoutProtocol extends BaseHttpProtocol<LogoutResult> {

    public LogoutProtocol() {

        // The sign-off is recorded as soon as the object is created, whether or not the request is
        // sent or succeeds.
        MobclickAgent.onProfileSignOff();
    }
    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/logout/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<LogoutResult> getClassOfT() {
        return LogoutResult.class;
    }
}
