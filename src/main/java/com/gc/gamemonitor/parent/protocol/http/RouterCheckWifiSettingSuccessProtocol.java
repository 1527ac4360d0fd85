/*
 * Builds the router getssid request from the token given at construction and judges the reply by
 * parsing its data block into an SSIDInfoBean. getParametersJsonString writes the action and
 * token. checkJsonResult runs resolveJson on the raw body and passes only when a bean comes back
 * with code 505. The request and the parsing match RouterGetSSIDProtocol line for line.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SSIDInfoBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterCheckWifiSettingSuccessProtocol extends BaseRouterSettingProtocol<String>
{

	//explane : { action:getssid，token:xxxx}
	//json : {code:505,message:"success",data:{"5gssid":"xxxx","5gpwd":"xxxx","5gstatus":"xxx","2.4gssid":"xxxx","2.4gpwd":"xxxx","2.4gstatus":"xxx"}}
	
	private String token;
	public RouterCheckWifiSettingSuccessProtocol(String token)
	{
		this.token = token;
	}
	
	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		joRoot.addProperty("action", "getssid");
		joRoot.addProperty("token", token);
		
		String json = getGson().toJson(joRoot);
		return json;
	}
	

	@Override
	public Class<String> getClassOfT()
	{
		// The typed result class is a plain String, so the structured bean is only reachable by
		// calling resolveJson on the body.
		return String.class;
	}


	@Override
	public boolean checkJsonResult(String bodyString)
	{
		boolean result = false;
		// A null bean means the body failed to parse or lacked a required field, so the check
		// reports false instead of throwing.
		SSIDInfoBean ssidInfoBean = resolveJson(bodyString);
		if (ssidInfoBean != null)
		{
			if (ssidInfoBean.code == 505)
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Every exception is caught, so any failure returns null. JsonObject.get yields null for a
	 * missing key, so an absent field ends in a NullPointerException and a null result. A JSON
	 * null is turned into an empty string only for the two password fields; a JSON null anywhere
	 * else throws on getAsString and also gives null.
	 */
	public SSIDInfoBean resolveJson(String bodyString)
	{
		SSIDInfoBean ssidInfoBean = null;
		try
		{
			JsonObject joRoot = getGson().fromJson(bodyString, JsonObject.class);
			int code = joRoot.get("code").getAsInt();
			String message = joRoot.get("message").getAsString();
			JsonObject joData = joRoot.get("data").getAsJsonObject();
			
			String  name_5g = joData.get("5gssid").getAsString();
			String pwd_5g = "";
			if(!joData.get("5gpwd").isJsonNull()){
				pwd_5g = joData.get("5gpwd").getAsString();
			}
			
			String  status_5g = joData.get("5gstatus").getAsString();
			String  name_24g = joData.get("2.4gssid").getAsString();
			
			String pwd_24g = "";
			if(!joData.get("2.4gpwd").isJsonNull()){
				pwd_24g = joData.get("2.4gpwd").getAsString();
			}
			
			String status_24g =joData.get("2.4gstatus").getAsString();
			
			ssidInfoBean = new SSIDInfoBean();
			ssidInfoBean.code = code;
			ssidInfoBean.message = message;
			ssidInfoBean.name_5g = name_5g;
			ssidInfoBean.pwd_5g = pwd_5g;
			ssidInfoBean.status_5g = status_5g;
			ssidInfoBean.name_24g = name_24g;
			ssidInfoBean.pwd_24g = pwd_24g;
			ssidInfoBean.status_24g = status_24g;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ssidInfoBean;
	}

}
