/*
 * Queries the send-valid endpoint by GET and returns the top-level "isVaild" value. A "result"
 * other than 1 throws with that code as the message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches whether the member may use the last write option: an Integer, 0 when not.
 */
public class GetMessageSendVaildApi extends Request {

	public GetMessageSendVaildApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.MESSAGE_SENDVAILD;

		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);

		int result = jsonObject.optInt("result");
		if (1 != result) {
			throw new Exception(String.valueOf(result));
		}

		// Read with getInt, so a missing "isVaild" fails the parse instead of reading as 0.
		return jsonObject.getInt("isVaild");
	}
}
