/*
 * Sends a GET to ApiUrl.ACHAT_USER_LIST and maps each data entry to an AChatMenuModel with xid,
 * nickname and profile URL; a result other than 1 is thrown as the exception message.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Log;

import com.jalribex.achat.model.AChatMenuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAchatUserListApi extends Request {
	private Context mContext;


	public GetAchatUserListApi(Context context) {
		super(context);

		mContext = context;

		serviceUrl = ApiUrl.ACHAT_USER_LIST;

		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		// Logs the raw response body at info level before any parsing.
		Log.i("GetAchatUserListApi >>", jsonBody);
		JSONObject jsonObject = new JSONObject(jsonBody);
		JSONArray jsonArray;

		int result = jsonObject.optInt("result");

		if (1 == result) {

		} else {
			throw new Exception(String.valueOf(result));
		}
		jsonArray = jsonObject.optJSONArray("data");

		ArrayList<AChatMenuModel> achatModels = new ArrayList<>();

		// data must be present as an array; an empty array gives an empty list, and entries keep
		// the server's order.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);

			int xid = jsonItem.optInt("xid");
			String nickname = jsonItem.optString("nickname");
			String profileUrl = jsonItem.optString("profileUrl");

			AChatMenuModel achatModel = new AChatMenuModel();
			achatModel.setXid(xid);
			achatModel.setNickname(nickname);
			achatModel.setProfileUrl(profileUrl);
			// Every entry gets the same fixed menu type, 5, whatever the server sent.
			achatModel.setMenuType(5);

			achatModels.add(achatModel);
		}
		return achatModels;
	}

}
