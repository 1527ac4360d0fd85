/*
 * Deletes one time slot that a user set. The slot id is the final path segment, the body is empty,
 * and the request method is DELETE. The reply is kept as a raw String.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 删除一位用户设置的时间段
 */
public class DeleteOneUserTimeslotProtocol extends BaseHttpProtocol<String> {

    private long timeslotId;    //时间段id

    public DeleteOneUserTimeslotProtocol(long timeslotId) {
        this.timeslotId = timeslotId;
    }

    @Override
    public String getUrlString() {
        // For example, slot id 3 ends the path with "days/3/".
        return "http://203.0.113.10:8000/device/days/" + timeslotId+"/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<String> getClassOfT() {
        return String.class;
    }

    @Override
    public String getMethodType() {
        return "DELETE";
    }
}
