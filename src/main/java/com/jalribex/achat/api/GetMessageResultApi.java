/*
 * Queries the message result endpoint by GET and returns its top-level "count". Any "result" other
 * than 1, including a missing one, throws with the code as the message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches how many members a write option (optionId) would reach, as an Integer.
 */
public class GetMessageResultApi extends Request {

	public GetMessageResultApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.MESSAGE_RESULT;

		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);

		int result = jsonObject.optInt("result");
		if (1 != result) {
			throw new Exception(String.valueOf(result));
		}

		// getInt throws when "count" is missing or not numeric; the int is returned boxed as an
		// Integer.
		return jsonObject.getInt("count");
	}
}
