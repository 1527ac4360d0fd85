/*
 * Requests a verification code for unbinding by posting the phone number to the np-code path, and
 * maps the reply to a SendPhonePinResult. Apart from the path, it matches the other two phone code
 * requests.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.SendPhonePinResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.google.gson.JsonObject;

public class SendUnbindPhonePinProtocol extends BaseHttpProtocol<SendPhonePinResult>
{
	private String phone;

	public SendUnbindPhonePinProtocol(String phone)
	{
		super();
		this.phone = phone;
	}

	@Override
	public String getUrlString()
	{
		return "http://203.0.113.10:8000/phonecode/np-code/";
	}

	@Override
	public String getParametersJsonString()
	{
		JsonObject joRoot = new JsonObject();
		joRoot.addProperty("phone", phone);

		String json = getGson().toJson(joRoot);
		return json;
	}

	@Override
	public Class<SendPhonePinResult> getClassOfT()
	{
		return SendPhonePinResult.class;
	}

	/**
	 * Turns off the inherited token flag, as in the other phone code requests.
	 */
	@Override
	public boolean isNeedAddToken()
	{
		return false;
	}

}
