/*
 * POSTs to the MEMBER_JOIN endpoint and, for "result" 1, returns a UserDeviceModel filled from the
 * reply. Other codes are thrown as the exception message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.UserDeviceModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SetMemberJoinApi extends Request {

    public SetMemberJoinApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_JOIN;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        int result = object.get("result").getAsInt();

        if(1 == result){
            UserDeviceModel userDevice = new UserDeviceModel();
            // "isSecede" must be present on success; a missing key makes get return null and
            // getAsInt throw.
            userDevice.setIsSecede(object.get("isSecede").getAsInt());
            // Only an isSecede of 0 reads data.accessToken, so for example isSecede 1 returns a
            // model whose token was never set.
            if(userDevice.getIsSecede() == 0) {
                userDevice.setToken(object.getAsJsonObject("data").get("accessToken").getAsString());
            }
            return userDevice;
        }else{
            throw new Exception(result + "");
        }
    }
}
