/*
 * Builds a bulk PATCH that sets earn_time on several housework items in one call. It sends a JSON
 * array with one object per item and expects a list of HouseworkInfoBean back. getClassOfT returns
 * null here, and getType gives the full generic reply type.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UpdateHouseworkTimeProtocol extends BaseHttpProtocol<ArrayList<HouseworkInfoList.HouseworkInfoBean>> {

    private ArrayList<HouseworkInfoList.HouseworkInfoBean> updateTimeList;

    public UpdateHouseworkTimeProtocol(ArrayList<HouseworkInfoList.HouseworkInfoBean> updateTimeList){
        this.updateTimeList = updateTimeList;
    }


    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/housework-bulk/";
    }

    @Override
    public String getParametersJsonString() {
        JsonArray jaRoot = new JsonArray();

        // Items are written in list order, and only id and earn_time are copied from each bean. An
        // empty list gives the body [], and a null list throws NullPointerException on size().
        for (int i = 0; i < updateTimeList.size(); i++) {
            HouseworkInfoList.HouseworkInfoBean houseworkInfoBean = updateTimeList.get(i);
            JsonObject joUpdateInfo = new JsonObject();
            joUpdateInfo.addProperty("id", houseworkInfoBean.id);
            joUpdateInfo.addProperty("earn_time", houseworkInfoBean.earn_time);
            jaRoot.add(joUpdateInfo);
        }

        String paramsJson = getGson().toJson(jaRoot);
        return paramsJson;
    }

    @Override
    public Class<ArrayList<HouseworkInfoList.HouseworkInfoBean>> getClassOfT() {
        return null;
    }

    @Override
    public String getMethodType() {
        return "PATCH";
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the ArrayList element type, which erasure drops
        // from a Class object. This lets Gson build HouseworkInfoBean elements.
        Type type = new TypeToken<ArrayList<HouseworkInfoList.HouseworkInfoBean>>(){}.getType();
        return type;
    }
}
