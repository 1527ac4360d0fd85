/*
 * Fetches every housework item with a GET. The reply is a bare JSON array whose elements are
 * HouseworkInfoList.HouseworkInfoBean, so the type is given through getType.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description 获取家务信息列表
 */
public class GetHouseworkListProtocol extends BaseHttpProtocol<ArrayList<HouseworkInfoList.HouseworkInfoBean>> {

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/houseworks/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<ArrayList<HouseworkInfoList.HouseworkInfoBean>> getClassOfT() {
        // Returns null because a Class object cannot hold the list's element type; getType
        // supplies it.
        return null;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }

    @Override
    public Type getType() {
        // The TypeToken records ArrayList of the nested HouseworkInfoBean, so each entry is built
        // as that bean.
        return new TypeToken<ArrayList<HouseworkInfoList.HouseworkInfoBean>>() {
        }.getType();
    }
}
