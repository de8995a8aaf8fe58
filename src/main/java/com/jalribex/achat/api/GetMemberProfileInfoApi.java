/*
 * Calls the member profile endpoint by GET and maps the reply to a ProfileInfoModel using Gson.
 * parseContent rejects any reply whose "result" is not 1 with an ApiException holding that code,
 * then copies each field of "data" into the model.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.ProfileInfoModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Fetches the member's own profile and counters from "data", as a ProfileInfoModel.
 */
public class GetMemberProfileInfoApi extends Request {
    public GetMemberProfileInfoApi(Context context) {
        super(context);
        serviceUrl = ApiUrl.MEMBER_PROFILE_INFO;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {

        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();

        int result = jsonObj.get("result").getAsInt();
        if(1 !=result) {
            // The message reads, for example, "3 error" for result 3, while the code itself stays
            // in the exception.
            throw new ApiException(result,result+" error");
        }

        JsonObject data = jsonObj.getAsJsonObject("data");
        ProfileInfoModel model = new ProfileInfoModel();
        // Every field is read with get(...).getAs..., so a missing key or a missing "data" makes
        // the parse throw instead of supplying a default.
        model.setProfileUrl(data.get("profileUrl").getAsString());
        model.setNation(data.get("nation").getAsString());
        model.setGender(data.get("gender").getAsString());
        model.setNickname(data.get("nickname").getAsString());
        model.setBirthday(data.get("birthday").getAsString());
        // The server's "cityKR" is stored through setCityKO.
        model.setCityKO(data.get("cityKR").getAsString());
        model.setCityEN(data.get("cityEN").getAsString());
        model.setAchatCnt(data.get("achatCnt").getAsInt());
        model.setLikeCount(data.get("likeCount").getAsInt());
        model.setReportCnt(data.get("reportCnt").getAsInt());
        model.setFriendCnt(data.get("friendCnt").getAsInt());
        model.setReceiveLanguage(data.get("receiveLanguage").getAsInt());

        return model;
    }
}
