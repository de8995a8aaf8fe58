/*
 * POSTs to the MESSAGE_WRITE endpoint and wraps an accepted reply's code and message in a
 * MessageModel. Results 1 and 101 are both accepted; every other code is thrown.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.MessageModel;

import org.json.JSONObject;

public class SetMessageWriteApi extends Request {

    private Context mContext;

    public SetMessageWriteApi(Context context){
        super(context);

        this.mContext = context;

        this.serviceUrl = ApiUrl.MESSAGE_WRITE;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);

        int result = jsonObject.optInt("result");
        // optString returns an empty string when "resultMessage" is absent, so the model never
        // gets a null message from here.
        String resultMessage = jsonObject.optString("resultMessage");

        if(1 == result){
            MessageModel info = new MessageModel();
            info.setResult(result);
            info.setResultMessage(resultMessage);
            return info;
        }else if (101 == result) {
            MessageModel info = new MessageModel();
            info.setResult(result);
            info.setResultMessage(resultMessage);
            return info;
        }else{
            // optInt makes a missing "result" 0, so such a reply throws an Exception with message
            // "0".
            throw new Exception(result + "");
        }
    }
}
