/*
 * First step of a password reset. The phone number and captcha are sent as a two-key JSON body,
 * and the reply is read as a ForgetPasswordOneResult. isNeedAddToken returns false, so this
 * request has the token flag of the base protocol turned off.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ForgetPasswordOneResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * @Description 忘记密码第一步：提交手机号和验证码接口协议
 */
public class ForgetPasswordOneProtocol extends BaseHttpProtocol<ForgetPasswordOneResult> {

    private String phone;   //手机号
    private String captcha; //验证码

    public ForgetPasswordOneProtocol(String phone, String captcha) {
        this.phone = phone;
        this.captcha = captcha;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/password-reset/";

    }

    @Override
    public String getParametersJsonString() {
        // For example, phone "123" and captcha "456" produce {"phone":"123","captcha":"456"}.
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("phone", phone);
        joRoot.addProperty("captcha", captcha);

        String json = getGson().toJson(joRoot);

        return json;
    }

    @Override
    public Class<ForgetPasswordOneResult> getClassOfT() {

        return ForgetPasswordOneResult.class;
    }

    /**
     * The override returns false, the same as ForgetPasswordTwoProtocol, which is the next step of
     * the reset flow.
     */
    @Override
    public boolean isNeedAddToken() {
        return false;
    }
}
