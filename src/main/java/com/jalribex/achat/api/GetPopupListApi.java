/*
 * Reads the banner list endpoint by GET and turns each entry of its "popup" array into a
 * PopupModel, in the server's order. A reply whose "result" is not 1 throws with the code as the
 * message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.PopupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the start-up popups that the banner endpoint lists under "popup".
 */
public class GetPopupListApi extends Request {

	public GetPopupListApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.BANNER_LIST;

		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);

		int result = jsonObject.optInt("result");
		if (1 != result) {
			throw new Exception(String.valueOf(result));
		}

		// A missing "popup" key throws, while an empty array gives an empty list.
		JSONArray jsonArray = jsonObject.getJSONArray("popup");
		ArrayList<PopupModel> models = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);

			PopupModel model = new PopupModel();
			// A missing entry field defaults to "" for img and link, and to 0 for isLinkUse.
			model.setImg(jsonItem.optString("img"));
			model.setLink(jsonItem.optString("link"));
			model.setIsLinkUse(jsonItem.optInt("isLinkUse"));

			models.add(model);
		}

		return models;
	}
}
