/*
 * POSTs to the MEMBER_LOCATION endpoint. On "result" 1 it stores the reply's cityKR and cityEN
 * values in the SessionManager singleton, then returns 1.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.manager.SessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SetMemberLocationApi extends Request {

    public SetMemberLocationApi(Context context){
        super(context);

        this.serviceUrl = ApiUrl.MEMBER_LOCATION;
        this.method = "POST";
    }

    @Override
    protected Object parseContent(String responseString) throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(responseString).getAsJsonObject();

        int result = object.get("result").getAsInt();

        if(1 == result){
            // Both keys are required; if cityEN is missing, cityKR has already been stored when
            // the following getAsString call fails.
            SessionManager.getInstance().setCityKR(object.get("cityKR").getAsString());
            SessionManager.getInstance().setCityEN(object.get("cityEN").getAsString());
            return result;
        }else {
            // The code and its text go into an ApiException rather than a plain Exception; for
            // example, result 3 passes 3 and "3 error".
            throw new ApiException(result, result + " error");
        }

    }
}
