/*
 * POSTs to the MEMBER_WITHDRAW endpoint and parses the reply as a JSON object with Gson.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Withdraws the member; returns 1 on success and throws any other result code.
 */
public class SetMemberWithdrawApi extends Request {

    public SetMemberWithdrawApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_WITHDRAW;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        // If "result" is absent, get returns null and getAsInt throws before the code check. A
        // non-object reply already fails at getAsJsonObject.
        int result = object.get("result").getAsInt();

        if(1 == result){
            return result;
        }else{
            throw new Exception(result + "");
        }
    }
}
