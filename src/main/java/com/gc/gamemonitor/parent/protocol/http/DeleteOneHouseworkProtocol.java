/*
 * Removes one housework item. Its id becomes the last path segment, no JSON body is sent, and
 * getMethodType makes the request a DELETE. The reply is parsed as a DeleteHouseworkResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.DeleteHouseworkResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 删除一个家务项目
 */
public class DeleteOneHouseworkProtocol extends BaseHttpProtocol<DeleteHouseworkResult> {
    private long id;    //家务id

    public DeleteOneHouseworkProtocol(long id) {
        this.id = id;
    }

    @Override
    public String getUrlString() {
        // For example, id 9 makes the path end in "houseworks/9/".
        return "http://203.0.113.10:8000/houseworks/" + id + "/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<DeleteHouseworkResult> getClassOfT() {
        return DeleteHouseworkResult.class;
    }

    @Override
    public String getMethodType() {
        return "DELETE";
    }
}
