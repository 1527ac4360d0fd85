/*
 * Builds the router change-wifistatus request that sets a WiFi network's SSID, password, type and
 * status along with the token. A reply is accepted when it maps to a SetWifiResult with code 500.
 * This is a different success code from the 505 of the getssid replies and the 600 of the setnw
 * replies, so the codes must not be shared between classes.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SetWifiResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterSetWifiProtocol extends BaseRouterSettingProtocol<SetWifiResult>
{
	//{"action": "change-wifistatus","token": "xxxx","wifipwd": "xxxx","wifissid": "xx","wifitype": "xx","wifistatus": "xx"}
	
	public static final String WIFI_UNCONNECT = "当前已断开远航WIFI，请重新连接";
	
	private String token;
	private String wifipwd;
	private String wifissid;
	private String wifitype;
	private String wifistatus;
	
	public RouterSetWifiProtocol(String token,String wifipwd,String wifissid,String wifitype,String wifistatus)
	{
		this.token = token;
		this.wifipwd = wifipwd;
		this.wifissid = wifissid;
		this.wifitype = wifitype;
		this.wifistatus = wifistatus;
	}
	
	@Override
	public String getParametersJsonString()
	{
		// All five values are sent as JSON strings, so type and status are whatever text the
		// caller passes, with no check here.
		JsonObject joRoot = new JsonObject();
		joRoot.addProperty("action", "change-wifistatus");
		joRoot.addProperty("token", token);
		joRoot.addProperty("wifipwd", wifipwd);
		joRoot.addProperty("wifissid", wifissid);
		joRoot.addProperty("wifitype", wifitype);
		joRoot.addProperty("wifistatus", wifistatus);
		
		String json = getGson().toJson(joRoot);
		return json;
	}

	@Override
	public Class<SetWifiResult> getClassOfT()
	{
		return SetWifiResult.class;
	}

	@Override
	public boolean checkJsonResult(String bodyString)
	{
		boolean result = false;
		try
		{
			// An empty body makes fromJson return null, so the code read throws. That, like
			// malformed JSON, is caught and leaves the result false.
			SetWifiResult setWifiResult = getGson().fromJson(bodyString, SetWifiResult.class);
			if(setWifiResult.code == 500){
				result = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 5*1000 = 5000, equal to the timeout of the setnw requests.
	 */
	@Override
	public long getTimeOut()
	{
		return 5*1000;
	}

}
