/*
 * Probes the router with a body that holds only the index action. The reply is accepted only if it
 * echoes the expected welcome exactly, and the probe allows a longer timeout than the setting
 * requests.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RouterWelcomeBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterWelcomeProtocol extends BaseRouterSettingProtocol<RouterWelcomeBean>
{
	/**
	 * Public message text for callers; this class never reads it.
	 */
	public static final String NO_CONNECT_ROUTER = "当前未连接成长盾路由器";

	// {"action": "index"}
	// {"code":100,"message":"welcome index","data":{"action":"index"}}
	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		joRoot.addProperty("action", "index");

		String json = getGson().toJson(joRoot);
		return json;
	}

	@Override
	public Class<RouterWelcomeBean> getClassOfT()
	{
		return RouterWelcomeBean.class;
	}

	/**
	 * 30 * 1000 = 30000, six times the 5000 used by the setting requests.
	 */
	@Override
	public long getTimeOut()
	{
		return 30 * 1000;
	}

	@Override
	public boolean checkJsonResult(String bodyString)
	{
		boolean result = false;
		try
		{
			RouterWelcomeBean routerWelcomeBean = getGson().fromJson(bodyString, RouterWelcomeBean.class);
			// All three must hold: code 100, message "welcome index" and data.action "index". A
			// missing message or data throws a NullPointerException, which the catch below turns
			// into false.
			if (routerWelcomeBean.code == 100 && routerWelcomeBean.message.equals("welcome index") && routerWelcomeBean.data.action.equals("index"))
			{
				result = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

}
