/*
 * Posts a phone number and a captcha as a JSON object and parses the reply into
 * ChangePhoneStep1Result. ChangePhoneNumStep2Protocol later sends phone and captcha again,
 * together with a token and a user id.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ChangePhoneStep1Result;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class ChangePhoneNumStep1Protocol extends BaseHttpProtocol<ChangePhoneStep1Result> {

    private String phone;
    private String captcha;

    public ChangePhoneNumStep1Protocol(String phone, String captcha) {
        this.phone = phone;
        this.captcha = captcha;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/myauth/phone-reset/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // Both keys are always present. A null argument is stored as a JSON null element rather
        // than dropped at this point.
        joRoot.addProperty("phone", phone);
        joRoot.addProperty("captcha", captcha);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<ChangePhoneStep1Result> getClassOfT() {
        return ChangePhoneStep1Result.class;
    }

}
