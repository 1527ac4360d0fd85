/*
 * Posts the scanned admin id to the family parent-bind endpoint and maps the reply to a
 * ScanBindResult. It uses the general HTTP base rather than the router base and keeps the
 * inherited token flag and request method.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ScanBindResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class ScanBindAdminProtocol extends BaseHttpProtocol<ScanBindResult>
{
	private long admin;
	
	public ScanBindAdminProtocol(long admin)
	{
		super();
		this.admin = admin;
	}
	
	@Override
	public String getUrlString()
	{
		return "http://203.0.113.10:8000/family/parent-bind/";
	}

	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		// admin is a long, so it is written as a JSON number, not as a string.
		joRoot.addProperty("admin", admin);

		String json = getGson().toJson(joRoot);
		return json;
	}


	@Override
	public Class<ScanBindResult> getClassOfT()
	{
		return ScanBindResult.class;
	}

}
