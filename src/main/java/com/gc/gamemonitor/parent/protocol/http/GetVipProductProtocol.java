/*
 * Fetches VIP products from the second service host with a GET and an empty body, and decodes the
 * reply as a list of VipProductInfoBean.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.VipProductInfoBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 *  获取VIP产品
 */
public class GetVipProductProtocol extends BaseHttpProtocol<ArrayList<VipProductInfoBean>>{


    @Override
    public String getUrlString() {
        return "https://api.service.example:8001/vipProduct";
    }

    @Override
    public String getParametersJsonString(){
        return "";
    }

    /**
     * This returns null because a Class object cannot express ArrayList<VipProductInfoBean>. The
     * TypeToken in getType supplies the generic type needed to decode each element.
     */
    @Override
    public Class<ArrayList<VipProductInfoBean>> getClassOfT() {
        return null;
    }

    @Override
    public Type getType(){
        return new TypeToken<ArrayList<VipProductInfoBean>>() {}.getType();
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}
