/*
 * Result handling matches leaving a room, and only the endpoint differs; a body without an integer
 * result makes getInt throw JSONException, which reaches onResult with a null result.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * POSTs removing a chat room from the list (topId, groupId); yields 1 on success and throws the result code otherwise.
 */
public class SetAChatListDeleteApi extends Request {


    public SetAChatListDeleteApi(Context context){
        super(context);
        this.serviceUrl = ApiUrl.ACHAT_LIST_DEL;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        int result = jsonObject.getInt("result");
        if(1 == result){
            return result;
        }else{
            // The bare code as the message lets Request parse it back, so "-1" becomes -1.
            throw new Exception(result + "");
        }
    }
}
