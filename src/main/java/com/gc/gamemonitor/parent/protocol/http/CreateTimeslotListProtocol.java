/*
 * Sends several time slots in one request. The constructor keeps the caller's list, and
 * getParametersJsonString turns each TimeslotBean into a JSON object and gathers them into a
 * top-level JSON array. getType supplies the parameterized reply type ArrayList<TimeslotBean>.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description 批量添加多个时间段接口协议
 */
public class CreateTimeslotListProtocol extends BaseHttpProtocol<ArrayList<TimeslotBean>> {

    /**
     * Kept by reference and read only when getParametersJsonString runs, so changes the caller
     * makes to the list before then are sent.
     */
    private ArrayList<TimeslotBean> addTimeslotList;

    public CreateTimeslotListProtocol(ArrayList<TimeslotBean> addTimeslotList) {
        this.addTimeslotList = addTimeslotList;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/day-bulk/ ";

    }

    @Override
    public String getParametersJsonString() {
        JsonArray jaRoot = new JsonArray();
        // The array keeps the list's order, and an empty list produces "[]". Only four bean fields
        // are copied: day, start_time, end_time and router.
        for(int i = 0;i< addTimeslotList.size();i++){
            TimeslotBean timeslotBean = addTimeslotList.get(i);
            JsonObject joTimeslotData = new JsonObject();

            joTimeslotData.addProperty("day",timeslotBean.day);
            joTimeslotData.addProperty("start_time",timeslotBean.start_time);
            joTimeslotData.addProperty("end_time",timeslotBean.end_time);
            joTimeslotData.addProperty("router",timeslotBean.router);

            jaRoot.add(joTimeslotData);

        }


        String json = getGson().toJson(jaRoot);

        return json;
    }

    /**
     * Returns null because a Class object cannot carry the element type of the ArrayList; getType
     * below carries the full generic type instead.
     */
    @Override
    public Class<ArrayList<TimeslotBean>> getClassOfT() {
        return null;
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps ArrayList<TimeslotBean> with its type argument,
        // so Gson can build TimeslotBean elements rather than untyped maps.
        return new TypeToken<ArrayList<TimeslotBean>>() {
        }.getType();
    }
}
