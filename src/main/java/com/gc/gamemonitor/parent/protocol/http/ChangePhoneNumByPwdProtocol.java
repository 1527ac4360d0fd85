/*
 * Posts a phone number and the account password together as one JSON object and reads the outcome
 * as ChangePhoneByPwdResult. It needs one call, while ChangePhoneNumStep1Protocol and
 * ChangePhoneNumStep2Protocol together send a captcha twice and also a token and user id.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ChangePhoneByPwdResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class ChangePhoneNumByPwdProtocol extends BaseHttpProtocol<ChangePhoneByPwdResult> {

    private String phone;
    private String password;

    public ChangePhoneNumByPwdProtocol(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/phone-reset-password/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // Both values are sent in the form the caller passes, keyed "phone" and "password".
        joRoot.addProperty("phone", phone);
        joRoot.addProperty("password", password);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<ChangePhoneByPwdResult> getClassOfT() {
        return ChangePhoneByPwdResult.class;
    }

}
