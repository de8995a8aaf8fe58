/*
 * Inherits the GET method and the items parsing, so only the endpoint differs from the search
 * call.
 */
package com.jalribex.achat.api;

import android.content.Context;

/**
 * Lists videos (e.g. the most popular of a region) on the YouTube data endpoint; the items are
 * parsed as the search's.
 */
public class GetYoutubeVideoApi extends GetYoutubeSearchApi {

	public GetYoutubeVideoApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.YOUTUBE_VIDEO;
	}
}
