/*
 * Asks ApiUrl.MEMBER_IMEI_CHECK with GET whether a device identifier is already registered, and
 * returns the isExist integer.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetMemberIMEICheckApi extends Request {
    public GetMemberIMEICheckApi(Context context) {
        super(context);
        serviceUrl = ApiUrl.MEMBER_IMEI_CHECK;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();
        Integer checkimei = null;

        int result = jsonObj.get("result").getAsInt();
        if(1 !=result) {
            // The error is reported as an ApiException with the code, unlike the email check's
            // plain Exception.
            throw new ApiException(result,result+" error");
        }
        checkimei = jsonObj.get("isExist").getAsInt();
        return checkimei;
    }
}
