package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetMemberEmailOverlapApi extends Request {
    public GetMemberEmailOverlapApi(Context context) {
        super(context);
        serviceUrl = "http://api.chatservice.example/" + "v2/member/checkId";
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();
        Integer checkoverlap = null;

        if(1 == jsonObj.get("result").getAsInt()) {
            checkoverlap = jsonObj.get("isExist").getAsInt();
        }

        return checkoverlap;
    }
}
