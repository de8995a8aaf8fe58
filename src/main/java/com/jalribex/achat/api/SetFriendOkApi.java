/*
 * POSTs to the FRIEND_OK endpoint and returns 1 when the reply's "result" is 1. Any other code
 * becomes the thrown Exception's message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

public class SetFriendOkApi extends Request {

    private Context mContext;

    public SetFriendOkApi(Context context){
        super(context);

        this.mContext = context;

        this.serviceUrl = ApiUrl.FRIEND_OK;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);
        // optInt falls back to 0 for a missing "result", so that reply is thrown as "0" instead of
        // a parse error.
        int result = jsonObject.optInt("result");
        if(1 == result){
            return result;
        }else{
            throw new Exception(result + "");
        }
    }
}
