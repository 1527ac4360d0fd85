/*
 * Builds a PUT request that changes the user's password and reads the reply as
 * UpdatePasswordResult. The old and new passwords are sent together in one JSON body. Both values
 * are held as String fields from construction until the body is built.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.UpdatePasswordResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class UpdaterPasswordProtocol extends BaseHttpProtocol<UpdatePasswordResult> {

    private String old_password;
    private String new_password;

    public UpdaterPasswordProtocol(String old_password, String new_password){
        this.old_password = old_password;
        this.new_password = new_password;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/update-password/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // Both values go out exactly as they were passed to the constructor.
        joRoot.addProperty("old_password", old_password);
        joRoot.addProperty("new_password", new_password);
        String paramsJson = getGson().toJson(joRoot);
        return paramsJson;
    }

    @Override
    public Class<UpdatePasswordResult> getClassOfT() {
        return UpdatePasswordResult.class;
    }

    @Override
    public String getMethodType() {
        return "PUT";
    }
}
