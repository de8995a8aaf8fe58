/*
 * Logs the member in by POST to ApiUrl.MEMBER_LOGIN. It fills a UserModel from the response and
 * updates SessionManager's stored counters and timestamps. The status decides how much is read:
 * levels 6 and 7 return a model holding only the level, and any other level reads the full account
 * fields and runs the session resets.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.util.DateUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GetMemberLoginApi extends Request{
    public GetMemberLoginApi(Context context) {
        super(context);
        serviceUrl = ApiUrl.MEMBER_LOGIN;
        method = "POST";
    }

    @Override
    protected Object parseContent(String content) throws Exception {

        JsonObject jsonObj = new JsonParser().parse(content).getAsJsonObject();

        int result = jsonObj.get("result").getAsInt();
        if(1 !=result) {
            throw new ApiException(result,result+" error");
        }

        UserModel model = new UserModel();
        model.setLevel(jsonObj.get("status").getAsInt());

        // For levels 6 and 7, no other key is read and SessionManager is not touched. For every
        // other level, all of the following keys must be present.
        if (model.getLevel() != 6 && model.getLevel() != 7){
            model.setAccessToken(jsonObj.get("accessToken").getAsString());
            model.setBirthday(jsonObj.get("birthday").getAsString());
            model.setIsSend(jsonObj.get("isSend").getAsInt());
            model.setIsNewcomer(jsonObj.get("isNewcomer").getAsInt());
            model.setIsPush(jsonObj.get("isPush").getAsInt());
            model.setIsAchatPush(jsonObj.get("isAchatPush").getAsInt());
            model.setIsFriend(jsonObj.get("isFriend").getAsInt());
            model.setNickname(jsonObj.get("nickname").getAsString());
            model.setGender(jsonObj.get("gender").getAsString());
            model.setIsPosition(jsonObj.get("isPosition").getAsInt());
            model.setIsAnotherLang(jsonObj.get("isAnotherLang").getAsInt());
            model.setUpdateDate(jsonObj.get("updateDate").getAsString());

            //광고 초기화
            if(DateUtil.calculateAdInitTime(SessionManager.getInstance().getLoginLastTime())){
                //광고카운트 초기화
                SessionManager.getInstance().setWriteStanceCount(0);
                // Along with the write count above, all six ad impression and click counters are
                // zeroed when calculateAdInitTime accepts the previous login time.
                SessionManager.getInstance().setAchatStanceCount(0);
                SessionManager.getInstance().setProfileStanceCount(0);
                SessionManager.getInstance().setWriteAdClickCount(0);
                SessionManager.getInstance().setAchatAdClickCount(0);
                SessionManager.getInstance().setProfileAdClickCount(0);
            }

            // Clears the "don't show today" flags for popups 0, 1 and 2. The popup time is read
            // here but not updated anywhere in this call.
            if(DateUtil.calculatePopupInitTime(SessionManager.getInstance().getPopupLastTime())) {
                SessionManager.getInstance().setPopupDayNoSee(0 ,false);
                SessionManager.getInstance().setPopupDayNoSee(1, false);
                SessionManager.getInstance().setPopupDayNoSee(2, false);
            }

            // The login time is stored only after the ad check has read the previous value. Moving
            // this line earlier would make that check compare against the current login.
            SessionManager.getInstance().setLoginLastTime(DateUtil.getNowTime());
        }

        return model;
    }
}
