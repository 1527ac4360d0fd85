/*
 * Logs in with a phone number and SMS verification code by posting both as a JSON body, and
 * decodes the reply as the same LoginResultBean that password login returns.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.LoginResultBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 *手机验证码 登录的 http 请求协议
 */
public class PhonePinLoginProtocol extends BaseHttpProtocol<LoginResultBean> {
    private String phone;
    private String captcha;

    public PhonePinLoginProtocol(String phone, String captcha) {
        this.phone = phone;
        this.captcha = captcha;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/captcha-token-auth/";
    }

    @Override
    public String getParametersJsonString(){
        JsonObject joRoot = new JsonObject();
        // Both values go into the body unchanged. Any check on the phone format or the code length
        // has to happen before construction.
        joRoot.addProperty("phone",phone);
        joRoot.addProperty("captcha",captcha);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<LoginResultBean> getClassOfT() {
        return LoginResultBean.class;
    }

    /**
     * The request reports that no token is needed, because it is the call that yields a token.
     */
    @Override
    public boolean isNeedAddToken(){
        return false;
    }
}
