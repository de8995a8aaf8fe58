/*
 * Fetches the chat room list with a GET to ACHAT_LIST and maps each data entry to an AChatModel
 * for one room. The lastCont field holds Base64 text of a JSON object, and its Content text and
 * url array become the room's preview. The remaining room fields are copied from the entry with
 * optInt and optString. An empty page sets the flag read by getIsMaxPage.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Base64;

import com.jalribex.achat.model.AChatModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAChatListApi extends Request {

	private boolean mIsMaxPage;
	private Context mContext = null;

	public GetAChatListApi(Context context) {
		super(context);

		mContext = context;

		serviceUrl = ApiUrl.ACHAT_LIST;
		method = "GET";
	}


	public boolean getIsMaxPage() {
		return mIsMaxPage;
	}

	@Override
	protected Object parseContent(String content) throws Exception {

		JSONObject object = new JSONObject(content);

		int result = object.optInt("result");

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

				if(obj.optString("lastCont") != null && !obj.optString("lastCont").equals("null")) {
					// The decoded bytes become a String in Android's default charset, UTF-8,
					// before parsing, so the server's JSON is expected in that encoding.
					body = new JSONObject(new String(Base64.decode(obj.optString("lastCont"), Base64.DEFAULT)));
					JSONArray jsonArray = body.optJSONArray("url");

					if (jsonArray != null && jsonArray.length() > 0) {
						urlList = new ArrayList<String>();
						for (int index = 0; index < jsonArray.length(); index++) {
							urlList.add(jsonArray.optString(index));
						}
					}
				}

				// Missing numeric fields come out as 0 and missing text fields as empty strings,
				// because optInt and optString supply those defaults.
				AChatModel creator = new AChatModel(
							obj.optString("groupId")			// groupId
						, obj.optInt("xid")			// xid
						, obj.optInt("readMessageId")		// readMessageId
						, obj.optString("updateDate")		// updateDate
						, obj.optInt("unReadCnt")				// unReadCount
						, obj.optInt("messageId")				// msgId
						, obj.optInt("type")					// type
						, obj.optString("profileUrl")            // profileUrl
						, obj.optInt("replyUserCnt")         // replyCnt
						, (body != null) ? body.optString("Content") : ""               // lastCont
						, urlList           // url
						, obj.optString("groupName")            // groupName
						, obj.optInt("isPush")                // isPush
						, obj.optInt("isLike")
						, obj.optInt("isFriend")
				);
				aChatList.add(creator);
			}
			return aChatList;
		}
		else
		{
			// A result other than 1 is raised as an Exception whose message is the code; for
			// example, result 3 gives the message 3.
			throw new Exception(result + "");
		}
	}

}
