/*
 * Fetches order information for a product. The productId is passed as a query parameter on a
 * different HTTPS host from the other protocols, no body is built, and the reply is read as an
 * AlipayOrderInfoBean. The method type is inherited.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.AlipayOrderInfoBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 获取支付宝订单信息接口协议
 */
public class GetAlipayOrderInfoProtocol extends BaseHttpProtocol<AlipayOrderInfoBean> {

    private long productId;

    public GetAlipayOrderInfoProtocol(long productId) {
        this.productId = productId;
    }

    @Override
    public String getUrlString() {
        // For example, product id 5 ends the URL with "?productId=5".
        return "https://pay.example:8001/aliPay/order?productId=" + productId;
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<AlipayOrderInfoBean> getClassOfT() {
        return AlipayOrderInfoBean.class;
    }

}
