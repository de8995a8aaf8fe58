/*
 * Builds the live message feed from a response that holds two arrays, recommend and data. Each
 * item in either array goes through the same steps: Base64 body decoding, topic parsing,
 * locale-based country naming, and one MessageModel per item. Both loops add to one list, with
 * recommended items first and regular items after, each group in server order. The constructor
 * only sets the Request fields to ApiUrl.MESSAGE_LIVE_LIST with GET. Everything else happens in
 * parseContent.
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

public class GetLiveMessageListApi extends Request {
    /**
     * Used in both loops to read the device configuration and to format each item's sendDate
     * through DateUtil.calculateAchatListTime.
     */
    private Context mContext;
    private boolean mIsMaxPage;

    public GetLiveMessageListApi(Context context) {
        super(context);
        mContext = context;

        serviceUrl = ApiUrl.MESSAGE_LIVE_LIST;
        method = "GET";
    }

    @Override
    protected Object parseContent(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);

        int result = jsonObject.optInt("result");
        // Only result 1 continues. Any other code, including 0 for a missing key, throws an
        // Exception whose message is the code as text.
        if(1 != result) {
            throw new Exception("" + result);
        }

		JSONArray data = jsonObject.optJSONArray("data");
		// Both arrays are read before either loop runs. recommend is consumed first, so its items
		// always come before data items in the result.
		JSONArray recmmData = jsonObject.optJSONArray("recommend");

		// Position in this one list encodes priority. For example, with 2 recommended and 10
		// regular items, indices 0 and 1 hold the recommended messages and indices 2 to 11 the
		// regular ones.
		ArrayList<MessageModel> messageModels = null;
        messageModels = new ArrayList<>();

        // 우선순위 메시지
        for (int i = 0; i < recmmData.length(); i++) {
            // Each recommended item becomes exactly one model. Nothing is skipped or de-duplicated
            // against the data array, so a message present in both arrays appears twice.
            JSONObject item = recmmData.getJSONObject(i);

            JSONObject jsonBody = null;
            // Always non-null. It is filled only when the decoded body has a non-empty url array.
            List<String> bodyUrls = new ArrayList<String>();
            // A JSON null body comes back from optString as the text "null" and skips decoding.
            // jsonBody then stays null, and content and video id fall back to "".
            if(null != item.optString("body") && !item.optString("body").equals("null")) {
                // The body is Base64 text that decodes to a second JSON object, from which
                // Content, url, youtubeId and youtubeUrl are read.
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
            // The topics value is a JSON string that is parsed again into an array of objects.
            // Each element gives a TopicModel with name and topicId, which default to "" and 0.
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
            // Only the language of this locale is used, for the Korea special case below.
            Locale locale = configuration.locale;

            String coutryName = "";
            String countryCode = item.optString("countryCode");

            Locale[] locales = Locale.getAvailableLocales();

            // Every installed locale is compared with countryCode case-sensitively against the
            // upper-case getCountry value. "US" matches and "us" does not. Several locales can
            // share a country, but they all yield the same display name, so it does not matter
            // that the last one wins.
            for (int cou = 0; cou < locales.length; cou++){
                if(countryCode.equals(locales[cou].getCountry())){
                    // For "KR" on a device whose language is "en", the name is "Korea". Otherwise
                    // getDisplayCountry supplies it in the default display locale.
                    if(countryCode.equalsIgnoreCase("kr") && locale.getLanguage().equalsIgnoreCase("en")){
                        coutryName = "Korea";
                    }else{
                        coutryName = locales[cou].getDisplayCountry();
                    }
                }
            }

            // If no locale matched, the raw code is shown, so an unknown or lower-case code
            // appears exactly as the server sent it.
            if(coutryName.equalsIgnoreCase(""))
            {
                coutryName = item.optString("countryCode");
            }

            // youtubeId takes precedence over youtubeUrl. The value stays "" when both are empty
            // or the body was null.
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
                    , item.optString("city")
                    , item.optString("notice")
                    , item.optString("nickname")
                    , item.optInt("isChoose")       // 우선순위 체크 1
                    , item.optInt("isFriend")       // 디폴트 0
                    , item.optInt("isNear")
                    , item.optString("senderStatus")
            );

            // This overload takes isChoose after nickname and has no optionId, unlike the
            // sent-list parser. The argument order is positional and must match it exactly.
            messageModels.add(messageModel);
        }

		// 메시지 리스트
		for (int i = 0; i < data.length(); i++) {
            // Regular messages go through the same decoding, topic and country steps as
            // recommended ones, one model per item, and are appended after all recommended models.
            JSONObject item = data.getJSONObject(i);

            JSONObject jsonBody = null;
            List<String> bodyUrls = new ArrayList<String>();
            // A null body again leaves jsonBody null, so the content and video id passed below are
            // empty strings.
            if(null != item.optString("body") && !item.optString("body").equals("null")) {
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
            // Topics use the same string-then-array double parse as above. An empty array yields
            // an empty topic list, not null.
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

            Locale[] locales = Locale.getAvailableLocales();

            // Same case-sensitive country scan. For example, "JP" resolves through
            // getDisplayCountry unless it is "KR" on an English device.
            for (int cou = 0; cou < locales.length; cou++){
                if(countryCode.equals(locales[cou].getCountry())){
                    if(countryCode.equalsIgnoreCase("kr") && locale.getLanguage().equalsIgnoreCase("en")){
                        coutryName = "Korea";
                    }else{
                        coutryName = locales[cou].getDisplayCountry();
                    }

                }
            }

            // Unmatched codes are shown raw.
            if(coutryName.equalsIgnoreCase(""))
            {
                coutryName = item.optString("countryCode");
            }


            // 콘텐츠
            MessageModel messageModel = new MessageModel(
                    item.optInt("messageId")
                    , item.optString("messageKey")
                    , item.optString("parentMessagekey")
                    , item.optInt("type")
                    , (jsonBody != null ? jsonBody.optString("Content") : "")
                    , bodyUrls
                    , (jsonBody != null ? jsonBody.optString("youtubeId") : "")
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
                    , item.optString("city")
                    , item.optString("notice")
                    , item.optString("nickname")
                    , item.optInt("isChoose")       // 우선순위 체크 1
                    , item.optInt("isFriend")       // 디폴트 0
                    , item.optInt("isNear")
                    , item.optString("senderStatus")
            );

            // In this loop the video id comes from youtubeId alone and youtubeUrl is not read. A
            // body that carries only youtubeUrl therefore gives "" here.
            messageModels.add(messageModel);
		}

        // Recommended models first, then regular ones. The list is empty only when both arrays are
        // empty.
        return messageModels;
    }

    private String calcDistance(double lat1, double lon1, final double lat2, final double lon2) {
        double theta, dist;

        // 지구 반경(m), 지구가 원이라는 전제하에
        final double radius = 6.371E06;
        // degress(위도or경도) to radian(호도법)
        lat1 = lat1 * (Math.PI / 180);
        final double lat2Rad = lat2 * (Math.PI / 180);

        theta = lon1 - lon2;
        final double thetaRad = theta * (Math.PI / 180);
        dist =  Math.sin(lat1) * Math.sin(lat2Rad) + Math.cos(lat1) * Math.cos(lat2Rad) * Math.cos(thetaRad);
        dist = Math.acos(dist);

        String distance = "";
        // 미터를 킬로미터(km) 단위로 변환
        dist = Math.round(Math.round(dist * radius) / 1000L);

        if(dist > 0.0) {
            distance = dist + " km";
        } else {
            distance = "0.1 km";
        }

        return distance;
    }
}
