/*
 * Lists the child accounts under one parent with a GET whose path embeds the parent id, and
 * decodes the reply as a UserList.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

// 查询一个 router 下的所有儿童账号
public class GetUserListProtocol extends BaseHttpProtocol<UserList> {
    private long parentId;

    public GetUserListProtocol(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public String getUrlString() {
        // For example, a parentId of 42 gives a path ending in family-list/42/, including the
        // trailing slash.
        return "http://203.0.113.10:8000/family/family-list/"+parentId+"/";
    }

    @Override
    public String getParametersJsonString(){
        return "";
    }

    @Override
    public Class<UserList> getClassOfT() {
        return UserList.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
