/*
 * Every field is a static mutable value in one process; it lives until the process dies, starts
 * again at its default, and is read and written directly with no locking.
 */
package com.jalribex.achat.util;

/**
 * Values shared across the app: settings the server sends (ad pacing from GetAdsApi), the screen
 * size and design rates ViewUtil works out, and the app's own state flags.
 */
public class Constants {

	// SQLite file of the local database, also the name of the prebuilt copy under assets
	public static final String DB_NAME = "achat.db";

	/**
	 * Empty until something sets it, so readers must allow an empty name.
	 */
	public static String SERVICE_VERSION_NAME = "";
	// 1 = push through Firebase, 2 = no Play services
	public static int SERVICE_GCM_USED;
	/**
	 * Holds whatever state code the update check stores; no values are fixed here.
	 */
	public static int APP_UPDATE_STATE;

	// set when the user leaves the app; screens that come back then restart from the splash
	public static boolean IS_APPLICATION_END = false;
	// current main tab: 0 inbox, 1 live, 2 friend, 3 chat, 4 setting
	public static int FRAGMENT_POSITION = 0;
	/**
	 * Flags for new items waiting; set and cleared by the screens that use them.
	 */
	public static boolean IS_NEW_ACHAT = false;
	public static boolean IS_NEW_REQUEST = false;

	// my profile url in the open chat room
	public static String ACHAT_MY_PROFILE_URL = "";

	// screen size in pixels, and design pixels (720 x 1280) per device pixel
	public static int PHONE_WIDTH;
	public static int PHONE_HEIGHT;
	/**
	 * Starting at 1 means any layout scaled before the rates are worked out keeps its original
	 * size.
	 */
	public static float WIDTH_RATE = 1f;
	public static float HEIGHT_RATE = 1f;

	// ad pacing (GetAdsApi)
	public static int ADS_LIST_TYPE;
	public static int ADS_IS_CHAT;
	public static int ADS_IS_WRITE;
	public static int ADS_IS_PROFILE;
	public static int ADS_IS_CHAT_ICON;
	public static int ADS_IS_WRITE_ICON;
	public static int ADS_IS_PROFILE_ICON;
	public static int ADS_CHAT_CNT;
	public static int ADS_WRITE_CNT;
	public static int ADS_PROFILE_CNT;
	public static int ADS_CHAT_EACH_CNT;
	public static int ADS_WRITE_EACH_CNT;
	public static int ADS_PROFILE_EACH_CNT;
	public static int ADS_FORCE_CHAT_CNT;
	public static int ADS_FORCE_WRITE_CNT;
	public static int ADS_FORCE_PROFILE_CNT;
	public static int ADS_CHAT_SECOND;
	public static int ADS_WRITE_SECOND;
	public static int ADS_PROFILE_SECOND;
	// failed ad loads since the app started
	public static int ADS_ERROR_COUNT;
}
