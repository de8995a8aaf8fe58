/*
 * POSTs to the ACHAT_RELEASE_LIKE endpoint and returns the reply's "result" when it is 1. Any
 * other code is thrown as the exception message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

public class SetAchatReleaseLikeApi extends Request {


    public SetAchatReleaseLikeApi(Context context){
        super(context);
        this.serviceUrl = ApiUrl.ACHAT_RELEASE_LIKE;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        // getInt throws a JSONException when "result" is missing or not a number, so such a reply
        // fails here and never reaches the code check.
        int result = jsonObject.getInt("result");
        if(1 == result){
            return result;
        }else{
            throw new Exception(result + "");
        }
    }
}
