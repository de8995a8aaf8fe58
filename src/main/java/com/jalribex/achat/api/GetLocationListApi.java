/*
 * Fetches the location list with GET from ApiUrl.SERVICE_LOCATION. parseContent checks for result
 * 1, then maps each data element to a LocationModel holding its id and city.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.LocationModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocationListApi extends Request {
    private Context mContext;

    public GetLocationListApi(Context context) {
        super(context);
        mContext = context;

        serviceUrl = ApiUrl.SERVICE_LOCATION;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);

        int result = jsonObject.optInt("result");
        if(1 != result) {
            // A non-1 result becomes an Exception whose message is the numeric code.
            throw new Exception("" + result);
        }

        JSONArray data = jsonObject.optJSONArray("data");
        ArrayList<LocationModel> locationModels = null;

        locationModels = new ArrayList<>();

        // Order follows the data array. A missing id becomes 0 and a missing city becomes "".
        for(int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            LocationModel locationModel = new LocationModel();
            locationModel.setId(item.optInt("id"));
            locationModel.setCity(item.optString("city"));
            locationModels.add(locationModel);
        }

        return locationModels;
    }
}
