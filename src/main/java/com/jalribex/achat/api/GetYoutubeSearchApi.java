/*
 * Turns the JSON body of a GET into a list of YoutubeSearchModel, one per element of items and in
 * the same order; GetYoutubeVideoApi inherits this parsing unchanged.
 */
package com.jalribex.achat.api;

import android.content.Context;

import com.jalribex.achat.model.YoutubeSearchModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches videos on the YouTube data endpoint and parses its items.
 */
public class GetYoutubeSearchApi extends Request {

	public GetYoutubeSearchApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.YOUTUBE_SEARCH;

		method = "GET";
	}

	@Override
	protected Object parseContent(String jsonBody) throws Exception {
		// A missing items array makes getJSONArray throw JSONException, so onResult gets a null
		// result.
		JSONArray jsonArray = new JSONObject(jsonBody).getJSONArray("items");
		ArrayList<YoutubeSearchModel> models = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			JSONObject snippet = jsonItem.getJSONObject("snippet");
			// A search item's id is an object holding videoId; a video item's id is the id itself.
			Object id = jsonItem.get("id");

			YoutubeSearchModel model = new YoutubeSearchModel();
			// optString gives "" when videoId is absent; both {"id":{"videoId":"abc"}} and
			// {"id":"abc"} give "abc".
			model.setVideoId(id instanceof JSONObject ? ((JSONObject) id).optString("videoId") : id.toString());
			model.setTitle(snippet.optString("title"));
			model.setChannelTitle(snippet.optString("channelTitle"));
			model.setPublishedAt(snippet.optString("publishedAt"));
			// thumbnails.medium is required, so one item without it fails the whole parse.
			model.setImageUrl(snippet.getJSONObject("thumbnails").getJSONObject("medium").optString("url"));

			models.add(model);
		}

		return models;
	}
}
