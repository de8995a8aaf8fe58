/*
 * POSTs to the IMAGE_UPLOAD_MESSAGE endpoint; a reply with "status" 1 yields its "url" as a
 * String. Other statuses are thrown as text.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SetImageUploadMessageApi extends Request {

    public SetImageUploadMessageApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.IMAGE_UPLOAD_MESSAGE;
        this.method = "POST";
    }

    protected Object parseContent(String responseString) throws Exception{
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        // Both "status" and, on success, "url" must be present; either missing key makes get
        // return null and the next call throw.
        int status = object.get("status").getAsInt();

        if(1 == status){
            return new String(object.get("url").getAsString());
        }else {
            throw new Exception(status + "");
        }
    }
}
