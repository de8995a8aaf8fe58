/*
 * Keeps everything the parent constructor sets and replaces only serviceUrl, with the topic
 * endpoint.
 */
package com.jalribex.achat.api;

import android.content.Context;

/**
 * Loads the messages of one topic (topicId, page); the items are parsed as the inbox's.
 */
public class GetTopicMessageListApi extends GetInboxFromMessageListApi {

	public GetTopicMessageListApi(Context context) {
		super(context);

		serviceUrl = ApiUrl.MESSAGE_TOPIC_LINK_LIST;
	}
}
