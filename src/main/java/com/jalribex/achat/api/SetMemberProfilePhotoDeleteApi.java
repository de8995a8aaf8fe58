/*
 * POSTs to the MEMBER_PROFILE_IMAGE_DELELTE endpoint and returns 1 when the reply's "result" is 1.
 * Any other code is thrown as the message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

public class SetMemberProfilePhotoDeleteApi extends Request {

    public SetMemberProfilePhotoDeleteApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_PROFILE_IMAGE_DELELTE;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        // optInt makes an absent "result" 0, so it is rejected as "0".
        int result = jsonObject.optInt("result");

        if(1 == result){
            return result;
        }else {
            throw new Exception(result + "");
        }

    }
}
