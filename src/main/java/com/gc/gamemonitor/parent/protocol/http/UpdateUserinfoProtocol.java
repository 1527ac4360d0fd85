/*
 * Builds a multipart form request that updates the user's nickname and avatar, and reads the reply
 * as UpdateUserInfoResult. The JSON string stays empty, and the real parts come from
 * setMultiBuilder. Each part is added only when its value is non-null and non-empty, so either
 * part alone can be sent.
 */
package com.gc.gamemonitor.parent.protocol.http;

import android.text.TextUtils;

import com.gc.gamemonitor.parent.domain.UpdateUserInfoResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UpdateUserinfoProtocol extends BaseHttpProtocol<UpdateUserInfoResult> {

    private String nick_name;
    private String avatar_url;

    public UpdateUserinfoProtocol(String nick_name, String avatar_url){
        this.nick_name = nick_name;
        this.avatar_url = avatar_url;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/info/";
    }

    @Override
    public String getParametersJsonString() {
        String paramsJson = "";

        return paramsJson;
    }

    @Override
    public Class<UpdateUserInfoResult> getClassOfT() {
        return UpdateUserInfoResult.class;
    }

    @Override
    public int getDataFormat() {
        // multipart form body, filled in setMultiBuilder
        return DATA_FORMAT_FORM;
    }

    @Override
    public void setMultiBuilder(MultipartBody.Builder multiBuilder) {
        if (!TextUtils.isEmpty(nick_name))
            multiBuilder.addFormDataPart("nick_name", nick_name);

        if (!TextUtils.isEmpty(avatar_url)){
            // avatar_url is a local file path. The part is named after the file's last path
            // segment and always declared as image/jpeg, so /sdcard/a.png goes out as a.png with
            // type image/jpeg.
            File avatarFile = new File(avatar_url);
            multiBuilder.addFormDataPart("avatar_url", avatarFile.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), avatarFile));

        }
    }
}
