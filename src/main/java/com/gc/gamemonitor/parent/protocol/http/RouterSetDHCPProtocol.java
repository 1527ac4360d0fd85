/*
 * Builds the router setnw request that changes the connection type, sending only the token and the
 * type string. A reply is accepted when it maps to a SetNetworkResult with code 600. It shares the
 * action, result class, success code and timeout with the PPPoE and static IP requests, which add
 * their own fields.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SetNetworkResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterSetDHCPProtocol extends BaseRouterSettingProtocol<SetNetworkResult>
	{
		// 设置DHCP
		// explane: {"action": "setnw","type": "xxxx","token": "xxxx"}
		// success response has code 600
		 
		private String token;
		private String type;
		
		public RouterSetDHCPProtocol(String token,String type)
		{
			this.token = token;
			this.type = type;
		}

		@Override
		public String getParametersJsonString()
		{
			JsonObject joRoot = new JsonObject();
			joRoot.addProperty("action", "setnw");
			joRoot.addProperty("token", token);
			// The type value goes through exactly as given; nothing here checks it against a set
			// of allowed values.
			joRoot.addProperty("type", type);
			
			String json = getGson().toJson(joRoot);
			return json;
		}

		@Override
		public Class<SetNetworkResult> getClassOfT()
		{
			return SetNetworkResult.class;
		}

		@Override
		public boolean checkJsonResult(String bodyString)
		{
			boolean result = false;
			try
			{
				// An empty body gives a null result, and malformed JSON throws; both end in the
				// catch with false.
				SetNetworkResult setNetworkResult = getGson().fromJson(bodyString, SetNetworkResult.class);
				if(setNetworkResult.code == 600){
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
		 * Returns 5000, the same value as the other setnw requests and shorter than the welcome
		 * probe's 30 * 1000.
		 */
		@Override
		public long getTimeOut()
		{
			return 5000;
		}

	}
