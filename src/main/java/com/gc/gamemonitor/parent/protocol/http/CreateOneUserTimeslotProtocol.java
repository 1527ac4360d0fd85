/*
 * Creates several timeslots in one bulk request. Each bean becomes an object with day, start_time,
 * end_time and a users array holding that bean's one userId, and the objects are sent as a
 * top-level JSON array. Because the reply is a list, its element type comes from getType through a
 * Gson TypeToken.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CreateOneUserTimeslotBean;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CreateOneUserTimeslotProtocol extends BaseHttpProtocol<ArrayList<OneUserTimeSlot>> {

    private ArrayList<CreateOneUserTimeslotBean> addTimeslotList;

    public CreateOneUserTimeslotProtocol(ArrayList<CreateOneUserTimeslotBean> addTimeslotList) {
        this.addTimeslotList = addTimeslotList;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/day-bulk/";
    }

    @Override
    public String getParametersJsonString() {
        JsonArray jaRoot = new JsonArray();
        // addTimeslotList must be non-null. An empty list sends [], and beans are written in list
        // order.
        for (CreateOneUserTimeslotBean createOneUserTimeslotBean : addTimeslotList) {
            JsonObject jo = new JsonObject();
            jo.addProperty("day", createOneUserTimeslotBean.day);
            jo.addProperty("start_time", createOneUserTimeslotBean.start_time);
            jo.addProperty("end_time", createOneUserTimeslotBean.end_time);
            final long userId = createOneUserTimeslotBean.userId;
            // users is an array even though each bean holds one id. Example: a bean with userId 4
            // yields "users":[4].
            JsonArray jaUserId = new JsonArray();
            jaUserId.add(userId);
            jo.add("users", jaUserId);

            jaRoot.add(jo);
        }

        String jsonStr = getGson().toJson(jaRoot);
        return jsonStr;
    }

    // the generic result type is given by getType()
    @Override
    public Class<ArrayList<OneUserTimeSlot>> getClassOfT() {
        return null;
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps ArrayList<OneUserTimeSlot> available at runtime,
        // which a plain Class object cannot express.
        return new TypeToken<ArrayList<OneUserTimeSlot>>() {
        }.getType();
    }
}
