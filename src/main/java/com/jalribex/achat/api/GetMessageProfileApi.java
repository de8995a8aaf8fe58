/*
 * Calls the message profile endpoint by GET with org.json. It rejects any "result" other than 1,
 * then copies the fields of "data" into a MessageProfileModel. ProfileExploreActivity later
 * overwrites the context fields of its first card.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.MessageProfileModel;

import org.json.JSONObject;

/**
 * Fetches the profile of a message's sender (messageId) or of a member (targetId), with the
 * caller's like, report, friend and bookmark flags; "data" is parsed as GetMemberExploreApi's.
 */
public class GetMessageProfileApi extends Request {

    public GetMessageProfileApi(Context context) {
        super(context);

        serviceUrl = ApiUrl.MESSAGE_PROFILE;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);

        // A missing "result" reads as 0 and so fails; the exception message is the code as text,
        // for example "0".
        int result = jsonObject.optInt("result");
        if(1 != result) {
            throw new Exception("" + result);
        }

        // "data" is required: getJSONObject throws when it is missing or is not an object.
        JSONObject jsonData = jsonObject.getJSONObject("data");
        MessageProfileModel profileModel = new MessageProfileModel();
        // The opt readers never throw for a missing field: absent strings become "" and absent
        // ints 0, so an incomplete reply gives a card with blank text and zero counts.
        profileModel.setGender(jsonData.optString("gender"));
        profileModel.setNation(jsonData.optString("nation"));
        profileModel.setAge(jsonData.optInt("age"));
        profileModel.setProfileUrl(jsonData.optString("profileUrl"));
        // ProfileExploreActivity replaces this with the intent's messageKey on its first card when
        // the intent gives one.
        profileModel.setMessageKey(jsonData.optString("messageKey"));
        profileModel.setLikeCnt(jsonData.optInt("likeCnt"));
        profileModel.setBadCnt(jsonData.optInt("badCnt"));
        profileModel.setIsLike(jsonData.optInt("isLike"));
        profileModel.setIsBad(jsonData.optInt("isBad"));
        profileModel.setMessageCnt(jsonData.optInt("messageCnt"));
        profileModel.setCity(jsonData.optString("city"));
        profileModel.setNickname(jsonData.optString("nickname"));
        profileModel.setFriendCnt(jsonData.optInt("friendCnt"));
        profileModel.setTargetId(jsonData.optInt("targetId"));
        profileModel.setIsFriend(jsonData.optInt("isFriend"));
        profileModel.setIsRequest(jsonData.optInt("isRequest"));
        profileModel.setIsMe(jsonData.optInt("isMe"));
        profileModel.setIsBookmark(jsonData.optInt("isBookmark"));
        profileModel.setBirthday(jsonData.optString("birthday"));

        return profileModel;
    }
}
