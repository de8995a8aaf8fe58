/*
 * Loads one message with a GET to MESSAGE_DETAIL and builds a single AChatModel from the data
 * object. The Base64 body gives the content text and url list. The sender's nation code becomes a
 * display country name by matching it against the device's available locales, falling back to the
 * raw code. A result other than 1 throws with the code as the message.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.jalribex.achat.model.AChatModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAChatMessageDetailApi extends Request {

    private boolean mIsMaxPage;
    private Context mContext = null;

    public GetAChatMessageDetailApi(Context context) {
        super(context);

        mContext = context;

        serviceUrl = ApiUrl.MESSAGE_DETAIL;
        method = "GET";
    }


    public boolean getIsMaxPage() {
        return mIsMaxPage;
    }

    @Override
    protected Object parseContent(String content) throws Exception {

        Log.i("MessageDetailApi >>", content);

        JSONObject object = new JSONObject(content);

        int result = object.optInt("result");

        if (1 == result)
        {
            JSONObject data = object.optJSONObject("data");
            JSONObject body = null;
            // Unlike the list APIs, urlList stays null rather than empty when the body is absent
            // or has no url entries, so users of the model must handle null.
            List<String> urlList = null;

            if(data.optString("body") != null && !data.optString("body").equals("null")) {
                body = new JSONObject(new String(Base64.decode(data.optString("body"), Base64.DEFAULT)));

                JSONArray jsonArray = body.optJSONArray("url");

                if (jsonArray != null && jsonArray.length() > 0) {
                    urlList = new ArrayList<String>();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        urlList.add(jsonArray.optString(index));
                    }
                }
            }

            //Country Code
            Locale locale = mContext.getResources().getConfiguration().locale;
            String sCountry = data.optString("senderNation");
            String country = "";

            Locale[] aLocales = Locale.getAvailableLocales();
            // The code is compared exactly with each locale's country, which is upper case, such
            // as JP; a lower-case code such as jp matches nothing and is shown as is. The loop
            // does not stop at a match, so the last matching locale sets the name.
            for(int i=0; i<aLocales.length; i++)
            {
                if(sCountry.equals(aLocales[i].getCountry()))
                {
                    // For Korea, an English app locale gets the short name Korea instead of the
                    // display name. Other languages use getDisplayCountry, which names the country
                    // in the device's default locale.
                    if(sCountry.equalsIgnoreCase("kr")) {
                        if(locale.getLanguage().equalsIgnoreCase("en"))
                            country = "Korea";
                        else
                            country = aLocales[i].getDisplayCountry();
                    }
                    else
                        country = aLocales[i].getDisplayCountry();
                }
            }

            if(country.equalsIgnoreCase(""))
                country = data.optString("senderNation");

            AChatModel creator = new AChatModel(
                        (body != null) ? body.optString("Content") : ""
                        , urlList
                        , data.optInt("type")
                        , data.optInt("replyUserCnt")
                        , data.optInt("isBlock")
                        , data.optInt("isBlockMe")
                        , data.optInt("isBomb")
                        , data.optInt("isSender")
                        , data.optString("senderProfileUrl")
                        , data.optString("senderGender")
                        , country
                        , data.optString("senderNation")
                        , data.optString("nickname")
                        , data.optInt("replyUserCnt")
                        , data.optInt("isPush")
                        , data.optInt("isLike")
                        , data.optInt("isJoin")
                        , data.optInt("isHidden")
            );

            return creator;

        }
        else
        {
            throw new Exception(result + "");
        }
    }

}
