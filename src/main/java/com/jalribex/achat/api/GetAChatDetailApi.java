/*
 * Requests one chat room's messages with a GET to ACHAT_DETAIL and turns the JSON reply into a
 * list of AChatModel. parseContent checks the result code and records the reply's profile URL in
 * Constants. For each data entry it decodes the Base64 body into a JSON object whose content text,
 * url list and media fields feed the model. An empty data array marks the last page for
 * getIsMaxPage.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAChatDetailApi extends Request {

	/**
	 * Only ever set to true, never cleared, so one instance keeps reporting the last page once an
	 * empty page has arrived.
	 */
	private boolean mIsMaxPage;
	private Context mContext = null;

	public GetAChatDetailApi(Context context) {
		super(context);

		mContext = context;

		serviceUrl = ApiUrl.ACHAT_DETAIL;
		method = "GET";
	}


	public boolean getIsMaxPage() {
		return mIsMaxPage;
	}

	@Override
	protected Object parseContent(String content) throws Exception {

		Log.i("GetAChatDetailApi  >>>", content);

		JSONObject object = new JSONObject(content);

		int result = object.optInt("result");
		int isOwner = object.optInt("isOwner");
		// Written before the result check, so it changes even when this reply then throws.
		Constants.ACHAT_MY_PROFILE_URL = object.optString("profileUrl");

		if (1 == result)
		{
			JSONArray array = object.optJSONArray("data");
			if (0 == array.length())
			{
				mIsMaxPage = true;
			}

			List<AChatModel> aChatList = new ArrayList<AChatModel>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				JSONObject body = null;
				List<String> urlList = new ArrayList<String>();

				// A body sent as JSON null reads back as the text null and is skipped, leaving
				// empty strings for the body fields and an empty url list.
				if(obj.optString("body") != null && !obj.optString("body").equals("null")) {
					body = new JSONObject(new String(Base64.decode(obj.optString("body"), Base64.DEFAULT)));
					JSONArray jsonArray = body.optJSONArray("url");

					if (jsonArray != null && jsonArray.length() > 0) {
						urlList = new ArrayList<String>();
						for (int index = 0; index < jsonArray.length(); index++) {
							urlList.add(jsonArray.optString(index));
						}
					}
				}

				AChatModel creator = new AChatModel(obj.optInt("messageId")				// messageId
						, obj.optString("messageKey")       // groupId
						, obj.optString("senderProfileUrl") // profileUrl
						, obj.optString("sendDate")         // sendDate
						, (body != null) ? body.optString("Content") : ""             // lastCont
						, urlList// url
						, obj.optBoolean("isOwner")		    // isOwner
						, (obj.optBoolean("isSender")) ? 1 : 0  // isSender
						, obj.optInt("isRead")              // isRead
						, obj.optString("gender")       // senderGender
						, obj.optString("nation")       // senderLang
						, isOwner	                            // isOwner
						, obj.optInt("type")				// type
						, obj.optInt("age")
						, (body != null) ? body.optString("recordUrl") : ""
						, (body != null) ? body.optString("youtubeUrl") : ""
						, (body != null) ? body.optString("location") : ""
						, (body != null) ? body.optString("channelId") : ""
						, (body != null) ? body.optString("callType") : ""
				);

				aChatList.add(creator);
			}

			return aChatList;
		}
		else
		{
			// Any code other than 1, including 0 for a missing result field, is thrown with the
			// code as the message.
			throw new Exception(result + "");
		}
	}

}
