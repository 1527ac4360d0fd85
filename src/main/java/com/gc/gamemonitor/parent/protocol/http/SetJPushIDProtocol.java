/*
 * Posts the push registration id to the user registration-id endpoint and maps the reply to a
 * SetJPushIDResult. It keeps the inherited token flag and request method.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SetJPushIDResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class SetJPushIDProtocol extends BaseHttpProtocol<SetJPushIDResult>
{
	private String registration_id;
	
	public SetJPushIDProtocol(String registration_id)
	{
		super();
		this.registration_id = registration_id;
	}
	
	@Override
	public String getUrlString()
	{
		return "http://203.0.113.10:8000/user/registration-id/";
	}

	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		// The id is sent under registration_id as a JSON string, exactly as passed to the
		// constructor.
		joRoot.addProperty("registration_id", registration_id);
		
		String json = getGson().toJson(joRoot);
		return json;
	}


	@Override
	public Class<SetJPushIDResult> getClassOfT()
	{
		return SetJPushIDResult.class;
	}

}
