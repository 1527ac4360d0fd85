/*
 * Posts token, user id, phone and captcha as one flat JSON object and parses the reply into
 * ChangePhoneStep2Result.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ChangePhoneStep2Result;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class ChangePhoneNumStep2Protocol extends BaseHttpProtocol<ChangePhoneStep2Result> {

    private String token;
    private long user;
    private String phone;
    private String captcha;

    public ChangePhoneNumStep2Protocol(String token, long user, String phone, String captcha) {
        this.token = token;
        this.user = user;
        this.phone = phone;
        this.captcha = captcha;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/phone-confirm/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("token", token);
        // user is a long and is written as a JSON number, unlike the three string fields. Example:
        // user 42 gives "user":42.
        joRoot.addProperty("user", user);
        joRoot.addProperty("phone", phone);
        joRoot.addProperty("captcha", captcha);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<ChangePhoneStep2Result> getClassOfT() {
        return ChangePhoneStep2Result.class;
    }

}
