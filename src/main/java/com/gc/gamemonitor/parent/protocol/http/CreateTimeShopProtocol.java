/*
 * Builds the request that creates one time-shop item. The constructor stores the four values,
 * getParametersJsonString packs them into a flat JSON object, and getClassOfT tells the base
 * protocol to read the reply as a CreateTimeShopResult. No method type is overridden, so the one
 * inherited from BaseHttpProtocol applies.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.CreateTimeShopResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

/**
 * @Description 创建时间商城接口协议
 */
public class CreateTimeShopProtocol extends BaseHttpProtocol<CreateTimeShopResult> {

    private String name;    //名称

    private int cost;   //花费时长

    private long tag;   //商品类型标记

    private long creator;   //创建者

    public CreateTimeShopProtocol(String name, int cost, long tag, long creator) {
        this.name = name;
        this.cost = cost;
        this.tag = tag;
        this.creator = creator;
    }

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/trade/time-shop/";

    }

    @Override
    public String getParametersJsonString() {
        // The keys are written in the order name, cost, tag, creator. For example, name "x", cost
        // 30, tag 2 and creator 7 serialize as {"name":"x","cost":30,"tag":2,"creator":7}.
        JsonObject joRoot = new JsonObject();
        joRoot.addProperty("name", name);
        joRoot.addProperty("cost", cost);
        joRoot.addProperty("tag", tag);
        joRoot.addProperty("creator", creator);

        String json = getGson().toJson(joRoot);

        return json;
    }

    @Override
    public Class<CreateTimeShopResult> getClassOfT() {

        return CreateTimeShopResult.class;
    }
}
