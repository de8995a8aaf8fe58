/*
 * POSTs to the IMAGE_UPLOAD endpoint and, when the Gson-parsed reply has "status" 1, returns its
 * "url" string. Any other status is thrown as text.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SetImageUploadApi extends Request {

    public SetImageUploadApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.IMAGE_UPLOAD;
        this.method = "POST";
    }

    protected Object parseContent(String responseString) throws Exception{
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        // get returns null for a missing "status", so getAsInt then fails with a
        // NullPointerException instead of the status exception.
        int status = object.get("status").getAsInt();

        if(1 == status){
            return new String(object.get("url").getAsString());
        }else {
            throw new Exception(status + "");
        }
    }
}
