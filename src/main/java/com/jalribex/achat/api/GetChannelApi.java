/*
 * Sends a GET to ApiUrl.CHANNEL_LIST and turns data.cardacs into a list of ChannelModel cards.
 * Unlike the sibling parsers, it checks no result code and reads every key strictly, so any
 * missing piece raises a JSONException.
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.util.Log;

import com.jalribex.achat.model.ChannelModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelApi extends Request {
	private Context mContext;
	/**
	 * Parse state lives in fields and is replaced on each call, so one instance should not parse
	 * two bodies at once.
	 */
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private boolean mIsMaxPage;
	private ArrayList<ChannelModel> channelModels;

	public GetChannelApi(Context context) {
		super(context);
	    mContext = context;
		serviceUrl = ApiUrl.CHANNEL_LIST;
		method = "GET";
	}

	public boolean getIsMaxPage() {
			return mIsMaxPage;
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		// Any JSON error is printed and then rethrown, so the list from an earlier page is never
		// returned in place of this one.
		try {
			jsonObject = new JSONObject(jsonBody);

			// getJSONObject and getJSONArray throw if data or cardacs is absent.
			jsonArray = jsonObject.getJSONObject("data").getJSONArray("cardacs");
			Log.i("cardacs >>", String.valueOf(jsonArray));

			channelModels = new ArrayList<ChannelModel>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);

				// getString throws on a missing key, so one incomplete card fails the whole list.
				String img = jsonItem.getString("img");
				String title = jsonItem.getString("title");
				String name = jsonItem.getString("name");
				String url = jsonItem.getString("url");
				String cc_title = jsonItem.getString("cc_title");

				ChannelModel channelModel = new ChannelModel();

				channelModel.setImg(img);
				channelModel.setTitle(title);
				channelModel.setName(name);
				channelModel.setUrl(url);
				channelModel.setCc_title(cc_title);

				channelModels.add(channelModel);
			}

		} catch (JSONException je) {
			je.printStackTrace();
			throw je;
		}

		return channelModels;
	}

}
