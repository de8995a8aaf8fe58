/*
 * POSTs to the MESSAGE_REPORT endpoint; for "result" 1 it returns the reply's "resultMessage"
 * text.
 */
package com.jalribex.achat.api;

import android.content.Context;

import org.json.JSONObject;

public class SetMessageReportApi extends Request {

    public SetMessageReportApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MESSAGE_REPORT;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        // Both getInt and getString throw a JSONException when their key is missing, so the reply
        // needs both fields.
        int result = jsonObject.getInt("result");

        if(1 == result){
            return jsonObject.getString("resultMessage");
        }else{
            throw new Exception(result + "");
        }
    }
}
