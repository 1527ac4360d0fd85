/*
 * Fetches a single housework item by id with a GET and no body. The reply is read as the nested
 * HouseworkInfoList.HouseworkInfoBean, the same element type that GetHouseworkListProtocol returns
 * in its list.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 获取某个家务信息
 */
public class GetOneHousework extends BaseHttpProtocol<HouseworkInfoList.HouseworkInfoBean> {
    private long id;    //家务id

    public GetOneHousework(long id) {
        this.id = id;
    }

    @Override
    public String getUrlString() {
        // For example, id 9 ends the path with "housework/9/".
        return "http://203.0.113.10:8000/housework/" + id + "/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<HouseworkInfoList.HouseworkInfoBean> getClassOfT() {
        return HouseworkInfoList.HouseworkInfoBean.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}
