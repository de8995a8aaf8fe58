/*
 * Sends a GET to ApiUrl.ACHAT_NEW and, when result is 1, returns a NewInfoModel holding the isNew
 * and isRequest booleans; any other result is thrown with that code as its message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.NewInfoModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetAchatNewApi extends Request {
	public GetAchatNewApi(Context context) {
		super(context);
		
		serviceUrl = ApiUrl.ACHAT_NEW;
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(jsonBody).getAsJsonObject();
		
		int result = jsonObject.get("result").getAsInt();
		
		if(1 == result){
			NewInfoModel model = new NewInfoModel();
			
			// Gson's get returns null for an absent key, so a missing flag ends in an exception
			// here.
			model.setIsNew(jsonObject.get("isNew").getAsBoolean());
			model.setIsRequest(jsonObject.get("isRequest").getAsBoolean());
			
			return model;
		}
		
		throw new Exception(String.valueOf(result));
	}
}
