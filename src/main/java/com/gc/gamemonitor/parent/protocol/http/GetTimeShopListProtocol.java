/*
 * Fetches the time shop contents with a parameterless GET and an empty body, and decodes the reply
 * as a TimeShopList. Every instance issues an identical request because the class holds no state.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.TimeShopList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * 获时间商城
 */
public class GetTimeShopListProtocol extends BaseHttpProtocol<TimeShopList>{

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/trade/time-shop/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<TimeShopList> getClassOfT() {
        return TimeShopList.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }

}
