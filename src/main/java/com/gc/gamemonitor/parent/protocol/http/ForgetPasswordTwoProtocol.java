/*
 * Submits the new password in the reset flow. The token, the user id and both password fields go
 * into one JSON body, and the reply is read as a ForgetPasswordTwoResult. The token flag is turned
 * off through isNeedAddToken.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ForgetPasswordTwoResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * @Description 提交新密码接口协议
 */
public class ForgetPasswordTwoProtocol extends BaseHttpProtocol<ForgetPasswordTwoResult> {

    /**
     * Sent as an ordinary body field named "token". This is separate from the flag returned by
     * isNeedAddToken.
     */
    private String token;
    private long user;
    private String password1;
    private String password2;

    public ForgetPasswordTwoProtocol(String token, long user, String password1, String password2) {
        this.token = token;
        this.user = user;
        this.password1 = password1;
        this.password2 = password2;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/password-confirm/";

    }

    @Override
    public String getParametersJsonString() {
        // password1 and password2 are sent exactly as given. Nothing here compares them, so any
        // check that they match happens elsewhere.
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("token", token);
        joRoot.addProperty("user", user);
        joRoot.addProperty("password1", password1);
        joRoot.addProperty("password2", password2);

        String json = getGson().toJson(joRoot);

        return json;
    }

    @Override
    public Class<ForgetPasswordTwoResult> getClassOfT() {

        return ForgetPasswordTwoResult.class;
    }

    @Override
    public boolean isNeedAddToken() {
        return false;
    }
}
