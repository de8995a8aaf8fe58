/*
 * Checks the member's state with GET on ApiUrl.MEMBER_CHECK and returns a UserCheckModel. It
 * parses with Gson instead of org.json.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.UserCheckModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetMemberCheckApi extends Request{
    public GetMemberCheckApi(Context context) {
        super(context);
        serviceUrl = ApiUrl.MEMBER_CHECK;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {

        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();

        // Every field is read with get(...).getAs...(), so result, authJoin, userId, isWork,
        // workMsg and removeDate must all be present and non-null. There are no defaults.
        int result = jsonObj.get("result").getAsInt();
        if(1 !=result) {
            // Failures use ApiException, carrying the code and text such as "3 error".
            throw new ApiException(result,result+" error");
        }

        UserCheckModel model = new UserCheckModel();
        model.setAuthJoin(jsonObj.get("authJoin").getAsInt());
        model.setUserId(jsonObj.get("userId").getAsString());
        model.setIsWork(jsonObj.get("isWork").getAsInt());
        model.setWorkMsg(jsonObj.get("workMsg").getAsString());
        model.setRemoveDate(jsonObj.get("removeDate").getAsString());


        return model;
    }
}
