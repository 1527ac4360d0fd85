/*
 * Submits a free-text comment as the single key "comment" and parses the reply into
 * CommitCommentAdviceResult. Gson escapes quotes and newlines in the text when it serializes the
 * body.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CommitCommentAdviceResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class CommitCommentAdviceProtocol extends BaseHttpProtocol<CommitCommentAdviceResult> {

    private String comment;

    public CommitCommentAdviceProtocol(String comment) {
        this.comment = comment;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/advice/useradvices/";
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // A null comment is stored as a JSON null element, so the request is still built.
        joRoot.addProperty("comment", comment);
        String jsonStr = getGson().toJson(joRoot);
        return jsonStr;
    }

    @Override
    public Class<CommitCommentAdviceResult> getClassOfT() {
        return CommitCommentAdviceResult.class;
    }

}
