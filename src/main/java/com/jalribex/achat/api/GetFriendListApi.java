/*
 * Sends a GET to ApiUrl.FRIEND_LIST and merges pending requests and friends into one list of
 * FriendModel. Requests come first and carry type 2; friends follow with the type and topId the
 * server sent, so callers separate the two by type. A result other than 1 is thrown as the
 * exception message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.FriendModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendListApi extends Request{
	
private Context mContext;
	
	public GetFriendListApi(Context context) {
		super(context);
		
		mContext = context;
		
		serviceUrl = ApiUrl.FRIEND_LIST;
		
		method = "GET";
	}
	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);
		JSONArray jsonArrayFriend;
		JSONArray jsonArrayRequest;

		// optInt gives 0 when result is absent, which also throws.
		int result = jsonObject.optInt("result");

		if (1 == result) {

		} else {
			throw new Exception(String.valueOf(result));
		}

		// 친구 신청 목록
		jsonArrayRequest = jsonObject.optJSONArray("requests");

		// 친구 리스트
		jsonArrayFriend = jsonObject.optJSONArray("friends");

		// Both requests and friends must be arrays; optJSONArray returns null for a missing key,
		// and the length call in the loop would then throw.
		ArrayList<FriendModel> friendModels = new ArrayList<FriendModel>();

			// 친구 신청 항목은 type 2로 저장
			for (int i = 0; i < jsonArrayRequest.length(); i++) {
				JSONObject jsonItem = jsonArrayRequest.getJSONObject(i);

				int targetId = jsonItem.optInt("targetId");
				String nickname = jsonItem.optString("nickname");
				String profileUrl = jsonItem.optString("profileUrl");

				FriendModel friendModel = new FriendModel();

				friendModel.setTargetId(targetId);
				friendModel.setNickname(nickname);

				friendModel.setProfileUrl(profileUrl);

				friendModel.setType(2);

				friendModels.add(friendModel);
			}
			for (int i = 0; i < jsonArrayFriend.length(); i++) {
				JSONObject jsonItem = jsonArrayFriend.getJSONObject(i);

				// Friend entries keep the server's own type, so a server value of 2 would look
				// like a request to callers.
				int targetId = jsonItem.optInt("targetId");
				int type = jsonItem.optInt("type");
				int topId = jsonItem.optInt("topId");
				String nickname = jsonItem.optString("nickname");
				String profileUrl = jsonItem.optString("profileUrl");

				FriendModel friendModel = new FriendModel();

				friendModel.setTargetId(targetId);
				friendModel.setType(type);
				friendModel.setTopId(topId);
				friendModel.setNickname(nickname);
				friendModel.setProfileUrl(profileUrl);

				friendModels.add(friendModel);
			}
		return friendModels;
	}
}
