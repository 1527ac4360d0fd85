/*
 * Builds the router setnw request for a static address, sending DNS, gateway, IP and mask strings
 * with the token and type. A reply is accepted when it maps to a SetNetworkResult with code 600.
 * It is the same action as the DHCP and PPPoE requests and differs only in the extra fields it
 * carries.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SetNetworkResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

public class RouterSetStaticIpProtocol extends BaseRouterSettingProtocol<SetNetworkResult>
	{
		// 设置静态IP
	/*	{"action":"setnw","type":"xxxx","st_dns":"xxxx","st_gw":"xxxx","st_ip":"xxxx","st_mask":"xxxx","token":"xxxxx"}*/
		
		// success response has code 600
		private String st_dns;
		private String st_gw;
		private String st_ip;
		private String st_mask;
		private String token;
		private String type;
		/**
		 * Arguments are dns, gateway, ip, mask, token, type in that order. All are Strings, so a
		 * swapped pair compiles and is sent under the wrong key.
		 */
		public RouterSetStaticIpProtocol(String st_dns,String st_gw,String st_ip,String st_mask,String token,String type)
		{
			this.st_dns = st_dns;
			this.st_gw = st_gw;
			this.st_ip = st_ip;
			this.st_mask = st_mask;
			this.token = token;
			this.type = type;
		}
		@Override
		public String getParametersJsonString()
		{
			JsonObject joRoot = new JsonObject();
			// No field is validated or formatted here; each string, including one with an address
			// in an unexpected form, is sent to the router as passed.
			joRoot.addProperty("action", "setnw");
			joRoot.addProperty("st_dns", st_dns);
			joRoot.addProperty("st_gw", st_gw);
			joRoot.addProperty("st_ip", st_ip);
			joRoot.addProperty("st_mask", st_mask);
			joRoot.addProperty("token", token);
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
				// An empty body makes fromJson return null and the field read throw; both that and
				// malformed JSON are caught and give false.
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
		 * Returns 5000, the same value as the other setnw requests.
		 */
		@Override
		public long getTimeOut()
		{
			return 5000;
		}

	}
