package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.NewInfoModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Fetches whether there is new chat activity and pending requests, as a NewInfoModel.
 */
public class GetAchatNewApi extends Request {
	public GetAchatNewApi(Context context) {
		super(context);
		
		serviceUrl = "https://api.messenger.example/v2/chat/newInfo";
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(jsonBody).getAsJsonObject();
		
		int result = jsonObject.get("result").getAsInt();
		
		// When the result is not 1, the result code is wrapped in an Exception that is returned,
		// not thrown, so callers must check the type of the returned object.
		if(1 == result){
			NewInfoModel model = new NewInfoModel();
			
			model.setIsNew(jsonObject.get("isNew").getAsBoolean());
			model.setIsRequest(jsonObject.get("isRequest").getAsBoolean());
			
			return model;
		}
		
		return new Exception(String.valueOf(result));
	}
}
