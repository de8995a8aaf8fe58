/*
 * Asks ApiUrl.MEMBER_EMAIL_OVERLAP with GET whether an email is already in use, and returns the
 * server's isExist integer.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetMemberEmailOverlapApi extends Request {
    public GetMemberEmailOverlapApi(Context context) {
        super(context);
        serviceUrl = ApiUrl.MEMBER_EMAIL_OVERLAP;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();
        Integer checkoverlap = null;

        int result = jsonObj.get("result").getAsInt();
        if(1 != result) {
            throw new Exception(result + "");
        }
        // Boxed into an Integer. isExist must be present, because Gson's get gives no default.
        checkoverlap = jsonObj.get("isExist").getAsInt();

        return checkoverlap;
    }
}
