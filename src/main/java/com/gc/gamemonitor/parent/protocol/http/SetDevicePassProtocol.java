/*
 * Sends a device's pass flag with PUT to a URL built from the device id, and maps the reply to a
 * SetDevicePassResult. The body holds only the boolean, because the id travels in the path.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SetDevicePassResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.google.gson.JsonObject;

public class SetDevicePassProtocol extends BaseHttpProtocol<SetDevicePassResult>
{
	private long deviceId;
	private boolean is_pass;
	
	public SetDevicePassProtocol(long deviceId , boolean is_pass)
	{
		super();
		this.deviceId = deviceId;
		this.is_pass = is_pass;
	}
	
	@Override
	public String getUrlString()
	{
		// Logs the id every time this method runs.
		LogKit.v("deviceId:"+deviceId);
		// For deviceId 42 the path ends in /device/device-pass/42/; the trailing slash is part of
		// the built string.
		return "http://203.0.113.10:8000/device/device-pass/"+deviceId+"/";
	}

	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		// is_pass is written as a JSON boolean, true or false, not as text.
		joRoot.addProperty("is_pass", is_pass);

		String json = getGson().toJson(joRoot);
		return json;
	}


	@Override
	public Class<SetDevicePassResult> getClassOfT()
	{
		return SetDevicePassResult.class;
	}
	
	/**
	 * Overrides the request method with PUT; the other requests in this group keep the inherited
	 * one.
	 */
	@Override
	public String getMethodType()
	{
		return "PUT";
	}
}
