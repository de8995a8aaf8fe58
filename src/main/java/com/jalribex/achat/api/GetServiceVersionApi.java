/*
 * Fetches the version endpoint by GET and returns a VersionModel; "result" must be 1, or the call
 * fails with that code as the message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.VersionModel;

import org.json.JSONObject;

/**
 * Fetches the latest app version code and whether updating to it is forced.
 */
public class GetServiceVersionApi extends Request {

	public GetServiceVersionApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.SERVICE_VERSION;

		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);

		int result = jsonObject.optInt("result");
		if (1 != result) {
			throw new Exception(String.valueOf(result));
		}

		// Both values sit at the top level of the reply, not under "data", and getInt makes the
		// whole parse fail if either is missing.
		VersionModel model = new VersionModel();
		model.setVersionCode(jsonObject.getInt("versionCode"));
		model.setIsForce(jsonObject.getInt("isForce"));

		return model;
	}
}
