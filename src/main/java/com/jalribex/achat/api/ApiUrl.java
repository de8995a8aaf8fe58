/*
 * Holds the endpoint addresses used by the app's requests as interface constants. Most service
 * endpoints are BASE_URL plus a fixed path, with BASE_URL taken from a system property or its
 * default. The notice and terms pages, image upload and YouTube hosts can be overridden the same
 * way through their own properties. Because interface fields are static and final, every value is
 * computed once when ApiUrl is first initialized, so properties set afterwards have no effect.
 */
package com.jalribex.achat.api;

import com.jalribex.achat.JalriBexApp;

public interface ApiUrl {

	// Each host reads a Java system property (see README, Settings), defaulting to the host below.
	String BASE_URL = System.getProperty("achat.api.url", "http://api.chat-service.example/v2");
	/**
	 * Every endpoint below is built by concatenation from BASE_URL, so BASE_URL must stay declared
	 * above them; a forward reference by simple name in a field initializer does not compile.
	 */
	String SERVICE_VERSION  	= BASE_URL + "/service/version"					;
	String SERVICE_LOCATION 	= BASE_URL + "/service/location"				;
	String MESSAGE_LIVE_LIST    = BASE_URL + "/message/liveBox"                 ;
	String MESSAGE_HOLE_LIST	= BASE_URL + "/message/hall"					;
	String MESSAGE_TOPIC_LINK_LIST = BASE_URL + "/message/topic"                ;
	String MESSAGE_WRITE	= BASE_URL + "/message/post"						;
	String MESSAGE_SENDVAILD	= BASE_URL + "/message/sendVaild"				;
	String MESSAGE_DETAIL		= BASE_URL + "/message/content"					;
	String MESSAGE_PROFILE    	= BASE_URL + "/message/board"					;
	String MESSAGE_READ			= BASE_URL + "/message/read"					;
	String MESSAGE_RESULT		= BASE_URL + "/message/result"					;
	String MESSAGE_HIDDEN       = BASE_URL + "/message/hidden"                  ;
	String MESSAGE_REPORT		= BASE_URL + "/message/report"					;
	String MESSAGE_DELETE		= BASE_URL + "/message/del"						;
	/**
	 * The constant names often differ from the server path names, for example MEMBER_BLOCK, so
	 * look up a request by its constant rather than by path.
	 */
	String MEMBER_LOGIN		    = BASE_URL + "/member/login"					;
	String MEMBER_JOIN			= BASE_URL + "/member/sign"						;
	String MEMBER_IMEI_CHECK	= BASE_URL + "/member/checkIMEI"				;
	String MEMBER_EMAIL_OVERLAP	= BASE_URL + "/member/checkId"					;
	String MEMBER_NICKNAME_OVERLAP = BASE_URL + "/member/isNickname"            ;
	String MEMBER_BLOCK		= BASE_URL + "/member/cutoff"					;
	String MEMBER_BLOCK_CANCEL = BASE_URL + "/member/unCutoff"			;
	String MEMBER_LIKE		= BASE_URL + "/member/sweet"					;
	String MEMBER_LIKE_CANCEL = BASE_URL + "/member/unSweet"					;
	String MEMBER_REQUEST_FRIEND = BASE_URL + "/member/regFriend"					;
	String MEMBER_PUSH_MESSAGE = BASE_URL + "/member/regPush"					;
	String MEMBER_PUSH_ACHAT = BASE_URL + "/member/regAchatPush"					;
	String MEMBER_PROFILE_INFO = BASE_URL + "/member/info"					;
	String MEMBER_PROFILE_IMAGE = BASE_URL + "/member/profile"					;
	String MEMBER_PROFILE_IMAGE_UPLOAD = BASE_URL + "/member/regProfile"					;
	String MEMBER_PROFILE_IMAGE_DELELTE = BASE_URL + "/member/delProfile"					;
	String MEMBER_ANOTHER_LANG	= BASE_URL + "/member/regAnotherLang"			;
	String MEMBER_NICKNAME		= BASE_URL + "/member/regNickname"				;
	String MEMBER_CHECK			= BASE_URL + "/member/isJoinId"					;
	String MEMBER_WITHDRAW		= BASE_URL + "/member/remove"				 	;
	String MEMBER_ADS			= BASE_URL + "/member/ads"						;
	String FRIEND_LIST   		= BASE_URL + "/friend/items"					;
	String FRIEND_OK		  	= BASE_URL + "/friend/accept"					;
	String FRIEND_DELETE		= BASE_URL + "/friend/remove"					;
	String FRIEND_REQUEST		= BASE_URL + "/friend/ask"					;
	String FRIEND_REQUEST_CANCEL = BASE_URL + "/friend/cancelAsk"					;
	String FRIEND_CANCEL		= BASE_URL + "/friend/delAsk"					;
	String FRIEND_BOOKMARK		= BASE_URL + "/friend/hot"					;
	String FRIEND_BOOKMARK_CANCEL		= BASE_URL + "/friend/unHot"					;
	String INBOX_FROM_LIST		= BASE_URL + "/message/inbox"					;
	String INBOX_SENT_LIST		= BASE_URL + "/message/sendBox"					;
	String ACHAT_LIST			= BASE_URL + "/chat/list"					;
	String ACHAT_LIST_DEL		= BASE_URL + "/chat/delList"					;
	String ACHAT_BLOCK		= BASE_URL + "/chat/block"					;
	String ACHAT_SYNC			= BASE_URL + "/chat/sync"					;
	String ACHAT_NEW			= BASE_URL + "/chat/newInfo"					;
	String ACHAT_NAME			= BASE_URL + "/chat/name"					;
	String ACHAT_LIKE		= BASE_URL + "/chat/like"					;
	String ACHAT_RELEASE_LIKE		= BASE_URL + "/chat/releaseLike"					;
	String ACHAT_DETAIL			= BASE_URL + "/chat/room"					;
	String ACHAT_WRITE			= BASE_URL + "/chat/write"					;
	String ACHAT_DELETE			= BASE_URL + "/chat/del"					;
	String ACHAT_USER_LIST		= BASE_URL + "/chat/userList"					;
	String ACHAT_ALRAM_PUSH		= BASE_URL + "/chat/push"					;
	String ACHAT_ISBLOCK = BASE_URL + "/chat/isBlock";
	String MEMBER_EXPLORE = BASE_URL + "/member/randBoard"			;
	String MEMBER_LOCATION = BASE_URL + "/member/location"			;
	String BANNER_LIST = BASE_URL + "/banner/item"                  ;

	/**
	 * Evaluated during interface initialization, so the notice and terms addresses keep the
	 * language code JalriBexApp reported at that moment; a later language change is not reflected
	 * in them.
	 */
	String NOTICE_URL = buildNoticeUrl();
	
	private static String buildNoticeUrl() {
		JalriBexApp.getInstance();
		// The language code is appended as the lang query parameter, so the page address differs
		// per language.
		return System.getProperty("achat.cms.url", "http://cms.chat-service.example") + "/mobile/notice?lang=" + JalriBexApp.getLangCode();
	}
	
	String TERMS_URL = buildTermsUrl();
	
	private static String buildTermsUrl() {
		JalriBexApp.getInstance();
		return System.getProperty("achat.cms.url", "http://cms.chat-service.example") + "/mobile/terms?lang=" + JalriBexApp.getLangCode();
	}

	/**
	 * The upload host comes from its own property, independent of BASE_URL, so it can point to a
	 * separate server.
	 */
	String IMAGE_UPLOAD = System.getProperty("achat.image.url", "http://image.chat-service.example") + "/upload"	;

	String IMAGE_UPLOAD_CHAT = ""			;
	String IMAGE_UPLOAD_MESSAGE = ""	;
	/**
	 * YOUTUBE_SEARCH and YOUTUBE_VIDEO read the same property separately; both fall back to the
	 * same default, so overriding it moves both.
	 */
	String YOUTUBE_SEARCH = System.getProperty("achat.youtube.url", "https://www.googleapis.com/youtube/v3") + "/search";
	String YOUTUBE_VIDEO = System.getProperty("achat.youtube.url", "https://www.googleapis.com/youtube/v3") + "/videos";
	/**
	 * Unlike the constants above, the translate address has no property override and is always
	 * this fixed value.
	 */
	String GOOGLE_TRANSLATE = "https://www.googleapis.com/language/translate/v2";

	String CHANNEL_BEST_LIST = "https://cards.example/index.php?option=com_nscard&task=app_cardacs.getItemsBest&format=json&apiKey=YOUR_API_KEY";
	/**
	 * Ends with an empty page parameter, so a page number has to be appended before use, whereas
	 * the test list address below already carries its page.
	 */
	String CHANNEL_LIST = "https://cards.example/index.php?option=com_nscard&task=app_cardacs.getItemsList&format=json&apiKey=YOUR_API_KEY&page=";

	String CHANNEL_TEST_BEST_LIST = "http://ns1.card-test.example/10/index.php?option=com_nscard&task=app_cardacs.getItemsBest&format=json&apiKey=YOUR_API_KEY";
	String CHANNEL_TEST_LIST = "http://ns1.card-test.example/10/index.php?option=com_nscard&task=app_cardacs.getItemsList&format=json&apiKey=YOUR_API_KEY&page=1";
}
