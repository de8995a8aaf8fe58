/*
 * Loads a member's profile from ApiUrl.MEMBER_EXPLORE with GET into a MessageProfileModel. It
 * combines the profile fields in data with optional details of that member's message, which it
 * fills only when the message object carries a messageId.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Base64;

import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.util.DateUtil;

import org.json.JSONObject;

public class GetMemberExploreApi extends Request {
    private Context mContext;

    public GetMemberExploreApi(Context context) {
        super(context);
        mContext = context;

        serviceUrl = ApiUrl.MEMBER_EXPLORE;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        MessageProfileModel profileModel = null;

        int result = jsonObject.optInt("result");
        if(1 != result) {
            throw new Exception("" + result);
        }

        // data is required: getJSONObject throws if it is absent. Inside it, opt calls default
        // missing values to "" or 0.
        JSONObject jsonData = jsonObject.getJSONObject("data");
        profileModel = new MessageProfileModel();
        profileModel.setGender(jsonData.optString("gender"));
        profileModel.setNation(jsonData.optString("nation"));
        profileModel.setAge(jsonData.optInt("age"));
        profileModel.setProfileUrl(jsonData.optString("profileUrl"));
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
        // Always set to 1, whether or not the message block below is filled.
        profileModel.setIsMessage(1);


        // message 객체에 messageId가 없으면 메시지 정보는 건너뜀
        JSONObject jsonMessage = jsonObject.getJSONObject("message");

        // isNull is true both for a missing messageId and for a JSON null one.
        if (jsonMessage.isNull("messageId") == false) {

            profileModel.setMessageId(jsonMessage.getInt("messageId"));

            JSONObject jsonBody = null;
            if(null != jsonMessage.optString("body") && !jsonMessage.optString("body").equals("null")) {
                // Only the Content field of the decoded body is used. A body whose optString is
                // the text "null" leaves the model body as "".
                jsonBody = new JSONObject(new String(Base64.decode(jsonMessage.optString("body"), Base64.DEFAULT)));
            }

            profileModel.setBody((jsonBody != null ? jsonBody.optString("Content") : ""));
            // senderId, achatCnt and type use getInt, so they are required whenever messageId is
            // present.
            profileModel.setSenderId(jsonMessage.getInt("senderId"));

            profileModel.setSendDate(DateUtil.calculateAchatListTime(mContext, jsonMessage.optString("sendDate")));
            profileModel.setAchatCnt(jsonMessage.getInt("achatCnt"));

            profileModel.setType(jsonMessage.getInt("type"));
        }

        return profileModel;
    }
}
