/*
 * Checks a nickname with GET on ApiUrl.MEMBER_NICKNAME_OVERLAP. It returns a UserModel that
 * carries only the server's isNickname and isSpam flags.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.UserModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetMemberNicknameOverlapApi extends Request {
    public GetMemberNicknameOverlapApi(Context context) {
        super(context);
        serviceUrl = ApiUrl.MEMBER_NICKNAME_OVERLAP;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();
        UserModel userModel = null;

        int result = jsonObj.get("result").getAsInt();
        if(1 != result) {
            // Any result other than 1 throws, with the code as the message.
            throw new Exception(result + "");
        }
        userModel = new UserModel();
        // The key "isNickname" maps to setIsNickName. Both flags are required, because Gson's get
        // gives no default.
        userModel.setIsNickName(jsonObj.get("isNickname").getAsInt());
        userModel.setIsSpam(jsonObj.get("isSpam").getAsInt());

        return userModel;
    }
}
