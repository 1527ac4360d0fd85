/*
 * Test protocol for a fixed pay-order-info URL; it sends an empty parameter string and asks for
 * the raw response body as a String.
 */
package com.gc.gamemonitor.parent.protocol.http.test;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

public class TestWeixinPayProtocol extends BaseHttpProtocol<String> {

	@Override
	public String getUrlString() {
		return "http://203.0.113.19:8080/WeixinPayTest/GetWeixinPayOrderInfo";
	}

	@Override
	public String getParametersJsonString() {
		return "";
	}

	@Override
	public Class<String> getClassOfT() {
		return String.class;
	}

}
