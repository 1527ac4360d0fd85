/*
 * Registers an account by posting phone, username, both password entries and the verification code
 * as a JSON body, and decodes the reply as a RegisterResultBean. The request reports that it needs
 * no token.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RegisterResultBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * 注册账号
 */
public class RegisterProtocol  extends BaseHttpProtocol<RegisterResultBean>{

    private String phone;
    private String username;
    private String password1;
    private String password2;
    private String captcha;

    public RegisterProtocol(String phone, String username, String password1,String password2,String captcha) {
        this.phone = phone;
        this.username = username;
        this.password1 = password1;
        this.password2 = password2;
        this.captcha = captcha;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/register/";
    }

    @Override
    public String getParametersJsonString(){
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("phone",phone);
        joRoot.addProperty("username",username);
        // Both password fields are sent as entered. Nothing here checks that they match, so any
        // mismatch is detected only by whatever handles the reply.
        joRoot.addProperty("password1",password1);
        joRoot.addProperty("password2",password2);
        joRoot.addProperty("captcha",captcha);
        String json = getGson().toJson(joRoot);
        return  json;
    }

    @Override
    public Class<RegisterResultBean> getClassOfT() {
        return RegisterResultBean.class;
    }

    /**
     * No token is requested here, since a user who is still registering has not logged in.
     */
    @Override
    public boolean isNeedAddToken(){
        return false;
    }
}
