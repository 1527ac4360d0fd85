/*
 * Builds the username and password login request, posting both as a JSON body and decoding the
 * reply as a LoginResultBean. The analytics sign-in is recorded when the object is built, not when
 * the request succeeds.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.LoginResultBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

public class LoginProtocol extends BaseHttpProtocol<LoginResultBean> {
    private String username;
    private String password;

    public LoginProtocol(String username, String password) {
        this.username = username;
        this.password = password;

        // This records the sign-in with Umeng analytics under the username at construction time.
        // It happens before any reply arrives, so a failed login is still recorded.
        MobclickAgent.onProfileSignIn(username);
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/api-token-auth/";
    }

    @Override
    public String getParametersJsonString(){
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("username",username);
        joRoot.addProperty("password",password);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<LoginResultBean> getClassOfT() {
        return LoginResultBean.class;
    }

    /**
     * The request reports that no token is required, because it is the call that obtains one.
     */
    @Override
    public boolean isNeedAddToken(){
        return false;
    }
}
