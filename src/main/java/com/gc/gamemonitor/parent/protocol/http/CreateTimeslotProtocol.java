/*
 * Creates one allowed-play time slot for a device. The four constructor values become a flat JSON
 * body with the keys day, start_time, end_time and device, and the reply is read as a
 * CreateTimeslotResult. The method type is inherited from BaseHttpProtocol.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CreateTimeslotResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * @Description 创建设备允许游戏的时间段
 */
public class CreateTimeslotProtocol extends BaseHttpProtocol<CreateTimeslotResult> {

    private int day;

    /**
     * Both time strings are passed through exactly as given; nothing here checks their format or
     * that the start comes before the end.
     */
    private String start_time;  //开始时间

    private String end_time;    //终点时间

    private long device;    //设备id

    public CreateTimeslotProtocol(int day, String start_time, String end_time, long device) {
        this.day = day;
        this.start_time = start_time;
        this.end_time = end_time;
        this.device = device;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/device/dayconfigs/";

    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("day", day);
        joRoot.addProperty("start_time", start_time);
        joRoot.addProperty("end_time", end_time);
        // The device id goes under the key "device", so with day 1 and device 5 the body is
        // {"day":1,"start_time":...,"end_time":...,"device":5}.
        joRoot.addProperty("device", device);

        String json = getGson().toJson(joRoot);

        return json;
    }

    @Override
    public Class<CreateTimeslotResult> getClassOfT() {

        return CreateTimeslotResult.class;
    }
}
