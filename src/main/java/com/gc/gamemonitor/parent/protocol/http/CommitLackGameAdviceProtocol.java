/*
 * Submits a game suggestion as a multipart form instead of JSON. getDataFormat selects the form
 * format and setMultiBuilder fills the parts, so getParametersJsonString returns an empty body.
 * The name and the image path are each optional, and the image is streamed from a local file as a
 * JPEG part.
 */
package com.gc.gamemonitor.parent.protocol.http;

import android.text.TextUtils;

import com.gc.gamemonitor.parent.domain.LackGameAdviceResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CommitLackGameAdviceProtocol extends BaseHttpProtocol<LackGameAdviceResult> {

    private String game_name;
    private String game_image;

    public CommitLackGameAdviceProtocol(String game_name, String game_image) {
        this.game_name = game_name;
        this.game_image = game_image;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/advice/gameadvices/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<LackGameAdviceResult> getClassOfT() {
        return LackGameAdviceResult.class;
    }

    // sent as a multipart form
    @Override
    public int getDataFormat() {
        return DATA_FORMAT_FORM;
    }

    @Override
    public void setMultiBuilder(MultipartBody.Builder multiBuilder) {
        // A null or empty value is skipped rather than sent as a blank part. With neither value
        // set, this class adds no fields to the form.
        if (!TextUtils.isEmpty(game_name)) {
            multiBuilder.addFormDataPart("game_name", game_name);
        }
        if (!TextUtils.isEmpty(game_image)) {
            // game_image is a local file path, and the part's filename is its last segment:
            // /sdcard/a/shot.jpg gives shot.jpg. The content type is always image/jpeg. OkHttp
            // reads the file only when the body is written, so a missing file fails at that point.
            File gameImageFile = new File(game_image);
            multiBuilder.addFormDataPart("game_image", gameImageFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), gameImageFile));
        }
    }

}
