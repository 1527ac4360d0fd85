/*
 * Queries a router's shopping URL and other custom draft items from the second service host. It
 * sends an empty body, uses the base class's default method type because none is overridden, and
 * decodes the reply as a RouterShopUrlBean.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RouterShopUrlBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * 查询获取一个路由器的购物url和其他自定义草稿项
 */
public class GetRouterShopUrlProtocol extends BaseHttpProtocol<RouterShopUrlBean>{

    @Override
    public String getUrlString() {
        return "https://api.service.example:8001/routerInfo";
    }

    @Override
    public String getParametersJsonString(){
        return "";
    }

    @Override
    public Class<RouterShopUrlBean> getClassOfT() {
        return RouterShopUrlBean.class;
    }
}
