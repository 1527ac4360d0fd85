/*
 * Builds the router getnetwork request with the stored token and accepts the reply only when it
 * maps to a RouterNetworkConfigBean whose code is 605.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RouterNetworkConfigBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterGetConfigProtocol extends BaseRouterSettingProtocol<RouterNetworkConfigBean>
{

	//explane:{action:"getnetwork", token:xxxx}
	// success response has code 605
	private String token;
	public RouterGetConfigProtocol(String token)
	{
		this.token = token;
	}
	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		joRoot.addProperty("action", "getnetwork");
		joRoot.addProperty("token", token);
		
		String json = getGson().toJson(joRoot);
		return json;
	}

	@Override
	public Class<RouterNetworkConfigBean> getClassOfT()
	{
		return RouterNetworkConfigBean.class;
	}

	@Override
	public boolean checkJsonResult(String bodyString)
	{
		boolean result = false;
		try
		{
			// Gson returns null for an empty body, so reading code throws. The catch logs it and
			// the check stays false; malformed JSON ends the same way.
			RouterNetworkConfigBean routerNetworkConfigBean = getGson().fromJson(bodyString, RouterNetworkConfigBean.class);
			if(routerNetworkConfigBean.code==605){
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
