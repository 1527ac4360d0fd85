/*
 * Builds the router login request from the username and password given at construction. A reply
 * counts as successful only when it maps to a RouterLoginResult with code 200. Unlike the other
 * router requests here, the body carries no token, and isNeedAddToken is overridden to false.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RouterLoginResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterLoginProtocol extends BaseRouterSettingProtocol<RouterLoginResult>
{
	//{"action":"login", "username":"xxxx", "userpw":"xxxx"}
	// success response has code 200
	private String username;
	private String userpw;
	
	public RouterLoginProtocol(String username,String userpw)
	{
		this.username = username;
		this.userpw = userpw;
	}
	
	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		joRoot.addProperty("action", "login");
		joRoot.addProperty("username", username);
		joRoot.addProperty("userpw", userpw);
		
		String json = getGson().toJson(joRoot);
		return json;
	}

	@Override
	public Class<RouterLoginResult> getClassOfT()
	{
		return RouterLoginResult.class;
	}

	@Override
	public boolean checkJsonResult(String bodyString)
	{
		boolean result = false;
		try
		{
			// A parse error, or the null that Gson returns for an empty body, lands in the catch
			// and leaves the result false.
			RouterLoginResult routerLoginResult = getGson().fromJson(bodyString, RouterLoginResult.class);
			if(routerLoginResult.code == 200){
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
	 * Turns the inherited token flag off; the login body carries credentials in place of a token.
	 */
	@Override
	public boolean isNeedAddToken()
	{
		return false;
	}

}
