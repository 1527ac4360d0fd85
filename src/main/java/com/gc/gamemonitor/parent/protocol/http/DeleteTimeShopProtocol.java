/*
 * Deletes one time-shop item. The same path that CreateTimeShopProtocol posts to is extended with
 * the item id, the body is left empty, and DELETE is returned as the method.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 删除一个时间商城接口协议
 */
public class DeleteTimeShopProtocol extends BaseHttpProtocol<String> {

    private long timeshopId;    //时间商品id

    public DeleteTimeShopProtocol(long timeshopId) {
        this.timeshopId = timeshopId;
    }

    @Override
    public String getUrlString() {
        // Item id 12 gives a path ending in "time-shop/12/".
        return "http://203.0.113.10:8000/trade/time-shop/" + timeshopId+"/";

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
