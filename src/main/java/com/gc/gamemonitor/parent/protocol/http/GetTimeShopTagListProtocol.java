/*
 * Fetches the time shop's tag list with a parameterless GET and an empty body, and decodes the
 * reply as a TimeShopTagList. Every instance sends the same request since nothing is passed in.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.TimeShopTagList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * 获取时间商城的标签列表
 */
public class GetTimeShopTagListProtocol extends BaseHttpProtocol<TimeShopTagList>{

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/trade/shop-types-list/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<TimeShopTagList> getClassOfT() {
        return TimeShopTagList.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
