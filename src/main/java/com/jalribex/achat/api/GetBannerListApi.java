/*
 * Sends a GET to ApiUrl.BANNER_LIST and, when result is 1, builds one BannerModel per data entry
 * with its type, image, link, action type and title; other results are thrown as the exception
 * message.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.BannerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBannerListApi extends Request {
	private Context mContext;
	
	public GetBannerListApi(Context context) {
		super(context);
		
		mContext = context;

	    serviceUrl = ApiUrl.BANNER_LIST;
		
		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonBody);
		JSONArray jsonArray;
		
		// A missing result reads as 0 and is treated as a failure.
		int result = jsonObject.optInt("result");
		
		if(1 == result){
			
		}else{
			throw new Exception(String.valueOf(result));
		}
		
		jsonArray = jsonObject.optJSONArray("data");
		jsonObject.optJSONArray("popup");
		
		ArrayList<BannerModel> models = new ArrayList<>();

		// data must be an array; banners keep the server's order, and an empty array yields an
		// empty list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			int type = jsonItem.optInt("type");
			String img = jsonItem.optString("img");
			String link = jsonItem.optString("link");
			int actionType = jsonItem.optInt("actionType");
			String title = jsonItem.optString("title");
			
			BannerModel model = new BannerModel();
			model.setType(type);
			model.setImg(img);
			model.setLink(link);
			model.setActionType(actionType);
			model.setTitle(title);
			
			models.add(model);
		}
		
		return models;
	}

}
