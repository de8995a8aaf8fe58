/*
 * POSTs to the ACHAT_WRITE endpoint, or to whatever URL setRequestUrl supplied, and returns 1 when
 * the JSON reply's "result" is 1. Other codes are thrown as text.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class SetAchatWriteApi extends Request {

    private Context mContext;


    public SetAchatWriteApi(Context context){
        super(context);

        this.mContext = context;

        this.serviceUrl = ApiUrl.ACHAT_WRITE;
        this.method = "POST";
    }

    /**
     * Replaces the endpoint chosen in the constructor with the given URL.
     */
    public  void setRequestUrl(String requestUrl){
        this.serviceUrl = requestUrl;
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        Log.i("SetAchatWriteApi >>", responseString + "");

        // optInt yields 0 when "result" is absent, so a reply of {} throws an Exception with
        // message "0".
        int result = jsonObject.optInt("result");
        if(1 == result){
            return result;
        }else{
            throw new Exception(result + "");
        }
    }
}
