/*
 * POSTs to the MEMBER_ANOTHER_LANG endpoint and hands back the parsed JSONObject itself rather
 * than a single code.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the whole parsed reply; a result other than 1 is thrown as its code.
 */
public class SetMemberAnotherLangApi extends Request {

    public SetMemberAnotherLangApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_ANOTHER_LANG;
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
        // optInt reads a missing "result" as 0, so a valid reply lacking it is thrown as "0".
        if (jsonObject != null && 1 != jsonObject.optInt("result")) {
            throw new Exception(jsonObject.optInt("result") + "");
        }
        return jsonObject;
    }
}
