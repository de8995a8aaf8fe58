/*
 * Turns the sent-message list response into an ArrayList of MessageModel. The constructor points
 * the Request fields at ApiUrl.INBOX_SENT_LIST with GET. parseContent checks the result code, then
 * handles each data item in turn: it decodes the nested body, parses the topics, resolves a
 * country name from the installed locales, and passes everything to one positional MessageModel
 * constructor call.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Base64;

import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.TopicModel;
import com.jalribex.achat.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInboxSendMessageListApi extends Request {

    private Context mContext;

    public GetInboxSendMessageListApi(Context context) {
        super(context);
        mContext = context;

        serviceUrl = ApiUrl.INBOX_SENT_LIST;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);

        int result = jsonObject.optInt("result");
        // Any result other than 1 stops parsing. The exception message is only the code as text,
        // so a result of 0, or a missing result key, which optInt also reads as 0, gives the
        // message "0".
        if(1 != result) {
            throw new Exception("" + result);
        }

        JSONArray data = jsonObject.optJSONArray("data");
        ArrayList<MessageModel> messageModels = null;

        messageModels = new ArrayList<>();

        for(int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);

            JSONObject jsonBody = null;
            // Starts empty, so the model always gets a non-null list, even when the body has no
            // url array or that array is empty.
            List<String> bodyUrls = new ArrayList<String>();
            // optString returns a JSON null as the text "null", and that case skips decoding.
            // jsonBody then stays null, and the content and video id given to the model fall back
            // to empty strings.
            if(null != item.optString("body") && !item.optString("body").equals("null")) {
                // The body field is Base64 text whose decoded bytes are themselves a JSON object
                // holding Content, url, youtubeId and youtubeUrl.
                jsonBody = new JSONObject(new String(Base64.decode(item.optString("body"), Base64.DEFAULT)));
                JSONArray bodyUrl = jsonBody.optJSONArray("url");
                if(null != bodyUrl && bodyUrl.length() > 0) {
                    bodyUrls = new ArrayList<String>();
                    for (int c = 0; c < bodyUrl.length(); c++) {
                        bodyUrls.add(bodyUrl.optString(c));
                    }
                }
            }

            // 토픽
            ArrayList<TopicModel> topicList = new ArrayList<>();
            // Topics come as a JSON string that is parsed a second time into an array. A missing
            // name or topicId in an element becomes "" or 0.
            if(null != item.optString("topics") && !item.optString("topics").equals("null")) {
                JSONArray jsonTopics = new JSONArray(item.optString("topics"));
                if (jsonTopics.length() > 0) {
                    for (int co = 0; co < jsonTopics.length(); co++) {
                        JSONObject topicObject = jsonTopics.getJSONObject(co);
                        TopicModel topicMode = new TopicModel();
                        topicMode.setName(topicObject.optString("name"));
                        topicMode.setTopicId(topicObject.optInt("topicId"));
                        topicList.add(topicMode);
                    }
                }
            }

            Resources resources = mContext.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale = configuration.locale;

            String coutryName = "";
            String countryCode = item.optString("countryCode");

            // Scans the installed locales for one whose country equals countryCode.
            // Locale.getCountry returns upper-case codes and the test is case-sensitive, so "KR"
            // matches and "kr" does not. A lower-case code therefore falls through to the raw-code
            // fallback below.
            Locale[] locales = Locale.getAvailableLocales();

            for (int cou = 0; cou < locales.length; cou++){
                if(countryCode.equals(locales[cou].getCountry())){
                    // Example: for countryCode "KR" with device language "en", the name is
                    // "Korea". With any other language, the name comes from getDisplayCountry,
                    // which uses the default display locale, not the configuration locale read
                    // above.
                    if(countryCode.equalsIgnoreCase("kr") && locale.getLanguage().equalsIgnoreCase("en")){
                        coutryName = "Korea";
                    }else{
                        coutryName = locales[cou].getDisplayCountry();
                    }
                }
            }

            // When nothing matched, the raw countryCode is shown as received.
            if(coutryName.equalsIgnoreCase(""))
            {
                coutryName = item.optString("countryCode");
            }


            // youtubeId wins. youtubeUrl is used only when youtubeId is empty or absent, and
            // rVideoId stays "" when both are.
            String rVideoId = "";
            if( jsonBody != null) {
                if (!jsonBody.optString("youtubeId").equals(""))
                    rVideoId = jsonBody.optString("youtubeId");
                else if (!jsonBody.optString("youtubeUrl").equals(""))
                    rVideoId = jsonBody.optString("youtubeUrl");

            }
            // 콘텐츠
            MessageModel messageModel = new MessageModel(
                    item.optInt("messageId")
                    , item.optString("messageKey")
                    , item.optString("parentMessagekey")
                    , item.optInt("type")
                    , (jsonBody != null ? jsonBody.optString("Content") : "")
                    , bodyUrls
                    , (jsonBody != null ? rVideoId : "")
                    , DateUtil.calculateAchatListTime(mContext, item.optString("sendDate"))
                    , item.optInt("receiveType")
                    , item.optString("countryCode")
                    , item.optDouble("lat")
                    , item.optDouble("lon")
                    , item.optString("location")
                    , item.optInt("tranceiveType")
                    , item.optString("profileUrl")
                    , item.optString("gender")
                    , coutryName
                    , item.optInt("badCount")
                    , item.optInt("likeCount")
                    , item.optInt("readCount")
                    , item.optInt("replyCnt")
                    , item.optInt("replyUserCnt")
                    , item.optInt("isAchat")
                    , item.optInt("isBad")
                    , item.optInt("isLike")
                    , item.optInt("isRead")
                    , item.optInt("unReadCnt")
                    , topicList
                    , item.optInt("age")
                    , item.optInt("optionId")
                    , item.optString("city")
                    , item.optString("notice")
                    , item.optString("nickname")
                    , item.optInt("isFriend")       // 디폴트 0
                    , item.optInt("isNear")
                    , item.optString("senderStatus")
            );

            // Arguments are positional and follow the overload that takes optionId after age.
            // Missing ints become 0 and missing lat or lon become NaN through optDouble. Models
            // are appended in the data array's order.
            messageModels.add(messageModel);
        }
        return messageModels;
    }
}
