/*
 * Sends a GET to ApiUrl.INBOX_FROM_LIST and builds a list of MessageModel from data, one per item
 * in server order. Each item's Base64 body gives text, image URLs and a YouTube value, its topics
 * become TopicModel entries, and its country code becomes a display name. Its send date is
 * formatted by DateUtil.calculateAchatListTime with the stored Context. An empty data array yields
 * an empty list.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Base64;

import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.TopicModel;
import com.jalribex.achat.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInboxFromMessageListApi extends Request {
	private Context mContext;
	private boolean mIsMaxPage;
	
	public GetInboxFromMessageListApi(Context context) {
		super(context);
		
		mContext = context;
		
		serviceUrl = ApiUrl.INBOX_FROM_LIST;
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);
		JSONArray jsonArray;
		
		int result = jsonObject.optInt("result");
		
		if(1 == result){
			
		}else{
			throw new Exception(String.valueOf(result));
		}

		// data must be present as an array; a result other than 1 has already been thrown as the
		// exception message.
		jsonArray = jsonObject.optJSONArray("data");
		ArrayList<MessageModel> messageModels = new ArrayList<>();

		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			JSONObject json_item;
			// Empty unless the decoded body has url entries, so the model never receives null
			// here.
			List<String> imgUrl = new ArrayList<>(); 
			
			// "body" holds a Base64-encoded JSON object
			if(jsonItem.optString("body") != null && !jsonItem.optString("body").equals("null")){
				json_item = new JSONObject(
						new String(Base64.decode(jsonItem.optString("body"),Base64.DEFAULT)));

				JSONArray jsonArray_url = json_item.optJSONArray("url");

				if(jsonArray_url != null && jsonArray_url.length() > 0) {
					imgUrl = new ArrayList<>();
					
					for(int j = 0 ; j < jsonArray_url.length() ; j++){
						imgUrl.add(jsonArray_url.optString(j));
					}
					 
				 }
			}else{
				json_item = null;
			}
			
			ArrayList<TopicModel> topicModels = new ArrayList<>();
			
			// topics is taken as text and reparsed as a JSONArray; the text "null" that optString
			// gives for a JSON null leaves the list empty.
			if(jsonItem.optString("topics") != null && !jsonItem.optString("topics").equals("null")){
				JSONArray jsonArray_topic = new JSONArray(jsonItem.optString("topics"));
				
				if(jsonArray_topic.length() > 0){
					for(int j = 0 ; j < jsonArray_topic.length() ; j++){
						JSONObject jsonTItem = jsonArray_topic.getJSONObject(j);
						TopicModel topicModel = new TopicModel();
						topicModel.setName(jsonTItem.optString("name"));
						topicModel.setTopicId(jsonTItem.optInt("topicId"));
						topicModels.add(topicModel);
					}
				}	
			}

			Locale locale = mContext.getResources().getConfiguration().locale;
			String countryCode = jsonItem.optString("countryCode");
			Locale[] locales = Locale.getAvailableLocales();
			String countryName = "";
			// Case-sensitive match against each available locale's country; the last match wins,
			// and for "KR" on an English device the name is "Korea" rather than the
			// getDisplayCountry result.
			for (int k = 0; k < locales.length; k++) {
				if (countryCode.equals(locales[k].getCountry())) {
					if(countryCode.equalsIgnoreCase("kr")&&locale.getLanguage().equalsIgnoreCase("en"))
						countryName = "Korea";
					else
						countryName = locales[k].getDisplayCountry();

				}
			}
			// Falls back to the raw code when no locale matched.
			if(countryName.equalsIgnoreCase(""))
				countryName = jsonItem.optString("countryCode");

			// youtubeId wins over youtubeUrl; when only youtubeUrl is set, its full text goes into
			// the same field, and with neither value or no body the field stays empty.
			String youtubeId = "";
			if(json_item != null){
				if(!json_item.optString("youtubeId").equals("")){
					youtubeId = json_item.optString("youtubeId");
				}else if(!json_item.optString("youtubeUrl").equals("")){
					youtubeId = json_item.optString("youtubeUrl");
				}
			}

			MessageModel messageModel;
				// Everything passed here comes from the item or its body, including optionId and
				// senderStatus; no top-level values are read.
				messageModel = new MessageModel(
						jsonItem.optInt("messageId"),// 메세지 id
						jsonItem.optString("messageKey"), // 메세지 키
						jsonItem.optString("parentMessagekey"),// 부모 메세지 키
						jsonItem.optInt("type"), // 메세지 타입.
						json_item != null ? json_item.optString("Content"):"", // 메세지 컨텐츠
						imgUrl, // 이미지 url
						youtubeId, //유튜브
						DateUtil.calculateAchatListTime(mContext,
								jsonItem.optString("sendDate")),
						jsonItem.optInt("receiveType"),// 메세지 수신타입.
						jsonItem.optString("countryCode"),// 국가코드
						jsonItem.optDouble("lat"),// 위도
						jsonItem.optDouble("lon"),// 경도
						jsonItem.optString("location"), // 위치정보.
						jsonItem.optInt("tranceiveType"),// 송신 타입
						jsonItem.optString("profileUrl"),// 전송인 프로파일 주소
						jsonItem.optString("gender"),// 전송인 성별
						countryName,// 전송인 국가
						jsonItem.optInt("badCount"), // 신고수
						jsonItem.optInt("likeCount"),// 좋아요수
						jsonItem.optInt("readCount"), // 읽은 사람 수
						jsonItem.optInt("replyCnt"),// 답장 수
						jsonItem.optInt("replyUserCnt"),// 답장 한 사람 수
						jsonItem.optInt("isAchat"),// 에이쳇 허용 유무
						jsonItem.optInt("isBad"),// 신고 여부
						jsonItem.optInt("isLike"),// 좋아요 여부
						jsonItem.optInt("isRead"),// 읽음 여부
						jsonItem.optInt("unReadCnt"), // 안읽은사람들 수
						topicModels,// 토픽들.
						jsonItem.optInt("age"), // 전송인 나이
						jsonItem.optInt("optionId"),
						jsonItem.optString("city"), // 지역명
						jsonItem.optString("notice"),
						jsonItem.optString("nickname"),
						jsonItem.optInt("isFriend"),
						jsonItem.optInt("isNear"),
						jsonItem.optString("senderStatus")
				);

				messageModels.add(messageModel);
	    }
		return messageModels;
	}

	/**
	 * Uses the same great-circle formula, the spherical law of cosines with radius 6371000 m, and
	 * returns whole kilometres plus " km".
	 */
	private String calcDistance(double lat1,
								double lon1,
								double lat2,
								double lon2)
	{
		double r = 6371000.0;
		
		double lat_1 = lat1 * (Math.PI / 180);
		
		double lat_2 = lat2 * (Math.PI / 180);
		
		double lon_ = (lon1 - lon2) * (Math.PI / 180);
		
		double distance = Math.acos((Math.sin(lat_1) * Math.sin(lat_2)) + 
				(Math.cos(lat_1) * Math.cos(lat_2) * Math.cos(lon_))) * r;
		
		
		// Math.round of a long/1000 quotient truncates first, so 2999 m gives 2 and prints "2.0
		// km".
		distance = Math.round(Math.round(distance) / 1000);
		
		// Distances under 1000 m are shown as "0.1 km".
		if(distance == 0)
		{
			return "0.1 km";
		}

		return String.valueOf(distance) + " km";
	}

}
