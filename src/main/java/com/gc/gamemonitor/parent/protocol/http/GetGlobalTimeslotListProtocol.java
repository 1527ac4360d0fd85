/*
 * Fetches the global list of time slots with a plain GET. The reply is a bare JSON array, so
 * getType describes it as ArrayList<TimeslotBean>, the same type that CreateTimeslotListProtocol
 * uses.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description 获取全局时间段列表接口协议
 */
public class GetGlobalTimeslotListProtocol extends BaseHttpProtocol<ArrayList<TimeslotBean>> {


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/user/day-list/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<ArrayList<TimeslotBean>> getClassOfT() {
        // Returns null because the generic list type cannot be given as a Class; getType carries
        // it.
        return null;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }

    @Override
    public Type getType() {
        // The TypeToken subclass keeps the TimeslotBean element type for Gson.
        return new TypeToken<ArrayList<TimeslotBean>>() {
        }.getType();
    }
}
