/*
 * Only a result of exactly 1 counts as success; success hands onResult the boxed Integer 1 with a
 * null exception.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * POSTs blocking a member from a chat (topId, messageId, type, targetId); yields 1 on success and throws the result code otherwise.
 */
public class SetAchatBlockApi extends Request {


    public SetAchatBlockApi(Context context){
        super(context);
        this.serviceUrl = ApiUrl.ACHAT_BLOCK;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        int result = jsonObject.getInt("result");
        if(1 == result){
            return result;
        }else{
            // Example: {"result":-1} throws Exception("-1"), so onResult gets (-1, that
            // exception).
            throw new Exception(result + "");
        }
    }
}
