/*
 * Sends a GET to ApiUrl.MEMBER_ADS and, on result 1, copies the ad settings from data into static
 * fields of Constants, which is state shared with the rest of the app. The call itself returns
 * only the result code. Values read elsewhere reflect the last successful call, and a result other
 * than 1 leaves the fields untouched and throws.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.util.Constants;

import org.json.JSONObject;

public class GetAdsApi extends Request {
	private Context mContext;

	public GetAdsApi(Context context) {
		super(context);

		mContext = context;
	    serviceUrl = ApiUrl.MEMBER_ADS;
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);

		int result = jsonObject.optInt("result");

		if (1 == result) {
			// data must be an object here; if it is absent, jsonItem is null and the first read
			// below throws.
			JSONObject jsonItem = jsonObject.optJSONObject("data");

			// Each setting uses optInt, so a key the server omits overwrites the previous value
			// with 0.
			Constants.ADS_LIST_TYPE = jsonItem.optInt("listType");

			Constants.ADS_IS_CHAT = jsonItem.optInt("isChat");
			Constants.ADS_IS_WRITE = jsonItem.optInt("isWrite");
			Constants.ADS_IS_PROFILE = jsonItem.optInt("isProfile");

			Constants.ADS_IS_CHAT_ICON= jsonItem.optInt("isChatIcon");
			Constants.ADS_IS_WRITE_ICON = jsonItem.optInt("isWriteIcon");
			Constants.ADS_IS_PROFILE_ICON = jsonItem.optInt("isProfileIcon");

			Constants.ADS_CHAT_CNT = jsonItem.optInt("chatCnt");
			Constants.ADS_WRITE_CNT = jsonItem.optInt("writeCnt");
			Constants.ADS_PROFILE_CNT = jsonItem.optInt("profileCnt");

			Constants.ADS_CHAT_EACH_CNT = jsonItem.optInt("chatEachCnt");
			Constants.ADS_WRITE_EACH_CNT = jsonItem.optInt("writeEachCnt");
			Constants.ADS_PROFILE_EACH_CNT = jsonItem.optInt("profileEachCnt");

			Constants.ADS_FORCE_CHAT_CNT = jsonItem.optInt("forceChatCnt");
			Constants.ADS_FORCE_WRITE_CNT = jsonItem.optInt("forceWriteCnt");
			Constants.ADS_FORCE_PROFILE_CNT = jsonItem.optInt("forceProfileCnt");

			Constants.ADS_CHAT_SECOND = jsonItem.optInt("chatSecond");
			Constants.ADS_WRITE_SECOND = jsonItem.optInt("writeSecond");
			Constants.ADS_PROFILE_SECOND = jsonItem.optInt("profileSecond");

		    return result;
		} else {
			throw new Exception(String.valueOf(result));
		}
	}
}
