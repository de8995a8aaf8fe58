/*
 * POSTs to the MEMBER_PUSH_MESSAGE endpoint and returns the whole parsed reply. No result code is
 * examined.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberPushMessageApi extends Request {

    public SetMemberPushMessageApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_PUSH_MESSAGE;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
