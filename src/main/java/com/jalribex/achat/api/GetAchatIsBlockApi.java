package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetAchatIsBlockApi extends Request {

	public GetAchatIsBlockApi(Context context) {
		super(context);
		
		serviceUrl = "https://api.messenger.example/v2/chat/isBlock";
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(jsonBody).getAsJsonObject();
		
		// Only a result of 1 yields the isBlock value; any other result code returns null, so
		// callers cannot tell a failure apart from a missing value.
		int result = jsonObject.get("result").getAsInt();
		
		if(1 == result){
			// A missing "isBlock" key makes get() return null, and getAsInt then throws.
			return jsonObject.get("isBlock").getAsInt();
		}
		
		return null;
	}
	
}
