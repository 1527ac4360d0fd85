/*
 * Changes the router's admin password by posting an "updatepwd" action with the username, token
 * and old and new passwords to the router-settings base. It decodes the reply as a
 * RouterUpdatePwdResult, and checkJsonResult decides success from the returned code. The request
 * does not add the app's own token, because the router token travels in the body.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RouterUpdatePwdResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.google.gson.JsonObject;

/**
 * 路由器修改管理后台密码的请求
 */
public class RouterChangePwdProtocol extends BaseRouterSettingProtocol<RouterUpdatePwdResult>{

    private String username;
    private String token;
    private String olduserpw;
    private String newuserpw;

    public RouterChangePwdProtocol(String username, String token, String olduserpw, String newuserpw) {
        this.username = username;
        this.token = token;
        this.olduserpw = olduserpw;
        this.newuserpw = newuserpw;
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("action","updatepwd");
        joRoot.addProperty("username",username);
        joRoot.addProperty("token",token);
        joRoot.addProperty("olduserpw",olduserpw);
        joRoot.addProperty("newuserpw",newuserpw);

        String json = getGson().toJson(joRoot);
        // Only the length of the JSON is logged, so the passwords in the body never reach the log.
        LogKit.v("RouterChangePwdProtocol json built, length:"+ json.length());
        return json;
    }

    @Override
    public Class<RouterUpdatePwdResult> getClassOfT() {
        return RouterUpdatePwdResult.class;
    }


    /**
     * The body is parsed into RouterUpdatePwdResult, and the method returns true only when code is
     * exactly 300. If parsing throws, or the body is empty and Gson returns null so that reading
     * code throws, the exception is caught and false is returned.
     */
    @Override
    public boolean checkJsonResult(String bodyString){
        boolean result = false;
        try {
            RouterUpdatePwdResult routerUpdatePwdResult =
                    getGson().fromJson(bodyString, RouterUpdatePwdResult.class);

            if(routerUpdatePwdResult.code == 300){
                result = true;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  result;
    }

    /**
     * The app token is skipped here; the router token is already a field in the JSON body.
     */
    @Override
    public boolean isNeedAddToken(){
        return false;
    }
}
