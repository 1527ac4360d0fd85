/*
 * Deletes one allowed-play slot of a device. The slot id is appended to the same dayconfigs path
 * that CreateTimeslotProtocol uses, no body is sent, and the method is DELETE. The reply is parsed
 * as a DeleteTimeslotResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.DeleteTimeslotResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 删除一条设备允许游戏的时间段
 */
public class DeleteTimeslotProtocol extends BaseHttpProtocol<DeleteTimeslotResult> {

    private long timeslotId;    //时段id

    public DeleteTimeslotProtocol(long timeslotId) {
        this.timeslotId = timeslotId;
    }

    @Override
    public String getUrlString() {
        // For example, id 7 yields a path ending in "dayconfigs/7/".
        return "http://203.0.113.10:8000/device/dayconfigs/" + timeslotId+"/";

    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<DeleteTimeslotResult> getClassOfT() {
        return DeleteTimeslotResult.class;
    }

    @Override
    public String getMethodType() {
        return "DELETE";
    }
}
