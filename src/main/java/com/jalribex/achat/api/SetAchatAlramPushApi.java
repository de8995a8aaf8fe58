/*
 * Form POST of the caller's params; the reply must be JSON with an integer result, otherwise a
 * JSONException reaches the handler with a null result.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * POSTs a chat room's push setting (groupId, isPush); yields 1 on success and throws the result code otherwise.
 */
public class SetAchatAlramPushApi extends Request {


    public SetAchatAlramPushApi(Context context){
        super(context);
        this.serviceUrl = ApiUrl.ACHAT_ALRAM_PUSH;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        int result = jsonObject.getInt("result");
        if(1 == result){
            return result;
        }else{
            // Any code other than 1 is an error; Request turns the message "2" into result 2.
            throw new Exception(result + "");
        }
    }
}
