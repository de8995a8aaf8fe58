/*
 * Sends a GET to ApiUrl.ACHAT_SYNC and turns the reply into a list of AChatModel messages. Each
 * item mixes plain fields with a Base64-encoded JSON body that supplies the text, image URLs and
 * media fields. When the top-level isBlock is non-zero, no messages are read and the list holds
 * one model carrying only that flag, so callers must check for that case.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Base64;

import com.jalribex.achat.model.AChatModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAchatSyncApi extends Request {
	private Context mContext;
	public GetAchatSyncApi(Context context) {
		super(context);

		mContext = context;
		serviceUrl = ApiUrl.ACHAT_SYNC;
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);
		JSONArray jsonArray;
		
		// optInt yields 0 when result is absent, so a missing code is thrown as "0".
		int result = jsonObject.optInt("result");
		
		if(1 == result){
			
		}else{
			throw new Exception(String.valueOf(result));
		}
		jsonArray = jsonObject.optJSONArray("data");
		
		ArrayList<AChatModel> aChatModels = new ArrayList<>();
		
		// A missing isBlock also reads as 0, so data is parsed unless the server sends a non-zero
		// flag; data must then be an array.
		if (jsonObject.optInt("isBlock") == 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				JSONObject json_item;
				// Stays null unless the decoded body has a non-empty url array, so the model gets
				// null rather than an empty list.
				List<String> imgUrl = null;

				// "content" holds a Base64-encoded JSON object
				if(jsonItem.optString("content") != null && !jsonItem.optString("content").equals("null")) {
					// A JSON null content arrives from optString as the text "null" and skips this
					// branch; otherwise the decoded bytes must form a JSON object or the whole
					// parse throws.
					json_item = new JSONObject(
							new String(Base64.decode(jsonItem.optString("content"),Base64.DEFAULT)));

					JSONArray json_item_url = json_item.optJSONArray("url");

					if (json_item_url != null && json_item_url.length() > 0) {
						imgUrl = new ArrayList<>();

						for (int j = 0; j < json_item_url.length(); j++) {
							imgUrl.add(json_item_url.optString(j));
						}
					}
				}else{
					json_item = null;
				}

				int messageId = jsonItem.optInt("messageId");
				String messageKey = jsonItem.optString("messageKey");
				int senderId = jsonItem.optInt("senderId");
				// The decoded body uses the key "Content" with a capital C; without a body, this
				// and the other body-derived fields fall back to empty strings.
				String content = json_item != null ? json_item.optString("Content") : "";
				String senderGender = jsonItem.optString("gender");
				String senderNation = jsonItem.optString("nation");
				String senderLanguage = jsonItem.optString("lang");
				// Age arrives as a string; a missing or non-numeric value makes parseInt throw and
				// aborts the whole list.
				int senderAge = Integer.parseInt(jsonItem.optString("age"));
				String senderProfileUrl = jsonItem.optString("senderProfileUrl");
				int type = jsonItem.optInt("type");
				String recordUrl = json_item != null ? json_item.optString("recordUrl"):"";
				String youtubeUrl = json_item != null ? json_item.optString("youtubeUrl"):"";
				String location = json_item != null ? json_item.optString("location"):"";
				String channelId = json_item != null ? json_item.optString("channelId"):"";
				String callType = json_item != null ? json_item.optString("callType"):"";
				String sendDate = jsonItem.optString("sendDate");
				boolean isOwner = jsonItem.optBoolean("isOwner");
				// isSender is stored as 1 or 0, while isOwner stays a boolean.
				int isSender = jsonItem.optBoolean("isSender")? 1 : 0;


				AChatModel aChatModel = new AChatModel();

				aChatModel.setMessageId(messageId);
				aChatModel.setMessageKey(messageKey);
				aChatModel.setSenderId(senderId);
				aChatModel.setContent(content);
				aChatModel.setImageUrl(imgUrl);
				aChatModel.setSenderGender(senderGender);
				aChatModel.setSenderNation(senderNation);
				aChatModel.setSenderLanguage(senderLanguage);
				aChatModel.setSenderAge(senderAge);
				aChatModel.setSenderProfileUrl(senderProfileUrl);
				aChatModel.setType(type);
				aChatModel.setSendDate(sendDate);
				aChatModel.setIsOwner(isOwner);
				aChatModel.setIsSender(isSender);
				aChatModel.setRecordUrl(recordUrl);
				aChatModel.setYoutubeUrl(youtubeUrl);
				aChatModel.setLocation(location);
				aChatModel.setChannelId(channelId);
				aChatModel.setCallType(callType);

				aChatModels.add(aChatModel);
			}
		}else{
			// Placeholder for the blocked case; only isBlock is set on it.
			AChatModel aChatModel = new AChatModel();
			aChatModel.setIsBlock(jsonObject.optInt("isBlock"));
			aChatModels.add(aChatModel);
		}
		
		return aChatModels;
	}
}
