package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Registers a nickname; returns 1 on success and null for any other result code.
 */
public class SetMemberNicknameApi extends Request {

    public SetMemberNicknameApi(Context context){
        super(context);

        this.serviceUrl = "https://api.sample-host.example/v2/member/regNickname";
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        // Callers must null-check: a failed registration does not throw here.
        int result = object.get("result").getAsInt();

        if(1 == result){
            return result;
        }else{
            return null;
        }
    }
}
