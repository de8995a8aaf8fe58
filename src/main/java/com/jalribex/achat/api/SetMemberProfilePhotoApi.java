/*
 * POSTs to the MEMBER_PROFILE_IMAGE_UPLOAD endpoint. When "result" is 1 it maps the reply's "data"
 * object into a ProfilePhotoModel with Gson; other codes are thrown as text.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.ProfilePhotoModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SetMemberProfilePhotoApi extends Request {

    public SetMemberProfilePhotoApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_PROFILE_IMAGE_UPLOAD;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        int result = object.get("result").getAsInt();

        if(1 == result){
            // getAsJsonObject returns null when "data" is absent, and Gson's fromJson then gives
            // null, so a success reply can yield null.
            JsonObject profile = object.getAsJsonObject("data");
            Gson gson = new Gson();
            // Gson matches the keys of "data" to the model's fields and ignores keys that have no
            // matching field.
            ProfilePhotoModel info = gson.fromJson(profile, ProfilePhotoModel.class);
            return info;
        }else {
            throw new Exception(result + "");
        }
    }
}
