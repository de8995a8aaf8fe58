/*
 * Sends a GET to ApiUrl.ACHAT_ISBLOCK through the Request base class and parses the reply with
 * Gson. A result of 1 returns the isBlock integer; any other result is thrown as the exception
 * message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetAchatIsBlockApi extends Request {

	public GetAchatIsBlockApi(Context context) {
		super(context);
		
		serviceUrl = ApiUrl.ACHAT_ISBLOCK;
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(jsonBody).getAsJsonObject();
		
		int result = jsonObject.get("result").getAsInt();
		
		if(1 == result){
			return jsonObject.get("isBlock").getAsInt();
		}
		
		throw new Exception(result + "");
	}
	
}
