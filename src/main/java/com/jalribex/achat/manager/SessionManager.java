/*
 * Keeps the signed-in member's account details, notification switches, ad and popup counters and
 * assorted screen flags in one private SharedPreferences file named "com.jalribex.achat", reached
 * through a lazily created singleton. Every accessor is a get/set pair over one string key. The
 * getter opens the file through JalriBexApp.getInstance() and returns the stored value or a fixed
 * default. The setter opens an editor, puts one value and commits it synchronously. The object
 * holds no fields, so all state lives in the file and is shared by every caller.
 * loadMemberProfileInfo ties the pairs together: it reads the saved token, id and password,
 * requests the profile and writes the returned fields back through the setters.
 */
package com.jalribex.achat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.api.GetMemberProfileInfoApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.model.ProfileInfoModel;

/**
 * Nothing here is cached in memory: each call reopens the preferences file, so a write from any
 * caller is seen by the next get anywhere in the app. The JalriBexApp application instance must
 * already exist before any method runs, because every accessor calls getSharedPreferences on it.
 */
public class SessionManager {
	/**
	 * Key names for the preferences file; each string equals its constant's name. Changing a
	 * string would leave data saved under the old key unreadable, because getters would then fall
	 * back to their defaults.
	 */
	private static final String CHAT_SKIN = "CHAT_SKIN";
	private static final String REWARD_AMOUNT ="REWARD_AMOUNT";
	private static final String REWARD_TYPE ="REWARD_TYPE";
	private static final String ACHAT_AD_CLICK_COUNT = "ACHAT_AD_CLICK_COUNT";
	private static final String WRITE_AD_CLICK_COUNT= "WRITE_AD_CLICK_COUNT";
	private static final String AD_PASS_COUNT = "AD_PASS_COUNT";
	private static final String FRONT_AD_GONE_COUNT = "FRONT_AD_GONE_COUNT";
	private static final String FRONT_AD_CLICK_CHECK = "FRONT_AD_CLICK_CHECK";
	private static final String NATIVE_AD_FAIL_LOAD = "NATIVE_AD_FAIL_LOAD";
	/**
	 * The id, password and member token saved under these keys are read back by
	 * loadMemberProfileInfo to build its request.
	 */
	private static final String KEY_AUTO_LOGIN="KEY_AUTO_LOGIN";
	private static final String KEY_USER_ID="KEY_USER_ID";
	private static final String KEY_USER_PROFILE_URL="KEY_USER_PROFILE_URL";
	private static final String KEY_USER_PW="KEY_USER_PW";
	private static final String KEY_NICKNAME="KEY_NICKNAME";
	private static final String KEY_COUNTRY_CODE="KEY_COUNTRY_CODE";
	private static final String KEY_USER_GENDER="KEY_USER_GENDER";
    private static final String KEY_USER_AGE= "KEY_USER_AGE";
    private static final String KEY_USER_NEWCOMER= "KEY_USER_NEWCOMER";
	private static final String KEY_MEMBER_LEVEL_UPDATE_DATE="KEY_MEMBER_LEVEL_UPDATE_DATE";
	private static final String KEY_MEMBER_LEVEL="KEY_MEMBER_LEVEL";
	private static final String KEY_IS_POSITION="KEY_IS_POSITION";
	private static final String KEY_LOCATION_KR="KEY_LOCATION_KR";
	private static final String KEY_LOCATION_EN="KEY_LOCATION_EN";
	private static final String KEY_CITY_KR="KEY_CITY_KR";
	private static final String KEY_CITY_EN="KEY_CITY_EN";
	private static final String KEY_MEMBER_TOKEN="KEY_MEMBER_TOKEN";
	private static final String KEY_PUSH_TOKEN="KEY_PUSH_TOKEN";
    private static final String WRITE_GUIDE_COUNT="WRITE_GUIDE_COUNT";
    private static final String KEY_USER_PUSH_SET="KEY_USER_PUSH_SET";
    private static final String KEY_USER_PUSH_SOUND="KEY_USER_PUSH_SOUND";
    private static final String KEY_USER_PUSH_VIBRATE="KEY_USER_PUSH_VIBRATE";
    private static final String KEY_IS_SEND="KEY_IS_SEND";
    private static final String KEY_ACHAT_PUSH_SET="KEY_ACHAT_PUSH_SET";
    private static final String KEY_ACHAT_PUSH_SOUND="KEY_ACHAT_PUSH_SOUND";
    private static final String KEY_ACHAT_PUSH_VIBRATE="KEY_ACHAT_PUSH_VIBRATE";
    private static final String MEMBER_REPORT_COUNT="MEMBER_REPORT_COUNT";
    private static final String MEMBER_FRIEND_COUNT="MEMBER_FRIEND_COUNT";
    private static final String MEMBER_LIKE_COUNT="MEMBER_LIKE_COUNT";
    private static final String MEMBER_ACHAT_COUNT="MEMBER_ACHAT_COUNT";
    private static final String RECEIVE_LANGUAGE="RECEIVE_LANGUAGE";
	private static final String RECEIVE_FRIEND_REQUEST="RECEIVE_FRIEND_REQUEST";
    private static final String FILE_PATH="FILE_PATH";
    private static final String GCM_ACHAT_COUNT="GCM_ACHAT_COUNT";
    private static final String GCM_MESSAGE_COUNT="GCM_MESSAGE_COUNT";
    private static final String WRITE_STANCE_COUNT="WRITE_STANCE_COUNT";
    private static final String PROFILE_STANCE_COUNT="PROFILE_STANCE_COUNT";
    private static final String PROFILE_AD_CLICK_COUNT="PROFILE_AD_CLICK_COUNT";
    private static final String ACHAT_STANCE_COUNT="ACHAT_STANCE_COUNT";
    private static final String ACHAT_JOIN_COUNT="ACHAT_JOIN_COUNT";
    private static final String ACHAT_STANCE_LAST_TIME="ACHAT_STANCE_LAST_TIME";
    private static final String STORE_GRADE_POPUP="STORE_GRADE_POPUP";
    private static final String POPUP_SEE_LAST_TIME="POPUP_SEE_LAST_TIME";
    private static final String POPUP_DAY_NO_SEE_1 ="POPUP_DAY_NO_SEE_1";
    private static final String POPUP_DAY_NO_SEE_2 ="POPUP_DAY_NO_SEE_2";
    private static final String POPUP_DAY_NO_SEE_3 ="POPUP_DAY_NO_SEE_3";
    private static final String LAST_CHAT_INPUT_COUNT= "LAST_CHAT_INPUT_COUNT";
    private static final String IS_CREATE_ICON="IS_CREATE_ICON";
    private static final String GPS_NOT_SEE ="GPS_NOT_SEE";
	private static final String LAST_CHAT_INPUT =  "LAST_CHAT_INPUT";
	private static final String GUIDE_MAIN = "GUIDE_MAIN";
	private static final String GUIDE_ACTIONBAR = "GUIDE_ACTIONBAR";
	/**
	 * Shared instance, public and static; it is filled on the first getInstance call and never
	 * replaced by this class afterwards.
	 */
	public static SessionManager mSessionManager;

	/**
	 * synchronized so that two threads racing on the first call cannot each build an instance;
	 * later calls just return the stored one. Because the class keeps no state of its own, even a
	 * second instance would read and write the same file.
	 */
	public static synchronized SessionManager getInstance() {
		if (mSessionManager == null) {
			mSessionManager = new SessionManager();
		}
		return mSessionManager;
	}

	/**
	 * Returns false until setGuideActionbar has stored a value, so a fresh install reads the
	 * action-bar guide flag as unset.
	 */
	public boolean getGuideActionbar(){
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone. Every method
		// opens the same file name, which is what lets separate get/set pairs share one store.
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(GUIDE_ACTIONBAR, false);
	}

	public void setGuideActionbar(boolean isGuide){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(GUIDE_ACTIONBAR, isGuide);
		// commit() writes to disk before returning; its boolean result is dropped, so a failed
		// write is not reported to the caller.
		editor.commit();
	}


	/**
	 * IS_CREATE_ICON reads false until setIconStatus stores true.
	 */
	public boolean getIconStatus(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(IS_CREATE_ICON, false);
	}

	public void setIconStatus(boolean create){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(IS_CREATE_ICON, create);
		editor.commit();
	}

	/**
	 * Unlike most flags in this class, KEY_IS_SEND defaults to true when it has never been
	 * written.
	 */
	public boolean getIsSend(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_IS_SEND, true);
	}

	public void setIsSend(boolean send){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_IS_SEND, send);
		editor.commit();
	}

	/**
	 * The member push switch reads true by default, while the sound and vibrate flags below read
	 * false. An untouched install therefore has this switch on with sound and vibrate off.
	 */
	public boolean getPushStatus(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_USER_PUSH_SET, true);
	}
	public void setPushStatus(boolean isPush){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_USER_PUSH_SET, isPush);
		editor.commit();
	}
	public boolean getPushSound(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_USER_PUSH_SOUND, false);
	}
	public void setPushSound(boolean isSound){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_USER_PUSH_SOUND, isSound);
		editor.commit();
	}
	public boolean getPushVibrate(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_USER_PUSH_VIBRATE, false);
	}
	public void setPushVibrate(boolean isVibrate){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_USER_PUSH_VIBRATE, isVibrate);
		editor.commit();
	}

	/**
	 * The Achat push trio mirrors the member trio above but uses its own keys: status defaults to
	 * true, sound and vibrate to false. Changing a flag in one group never touches the other.
	 */
	public boolean getAchatPushStatus(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_ACHAT_PUSH_SET, true);
	}
	public void setAchatPushStatus(boolean isPush){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_ACHAT_PUSH_SET, isPush);
		editor.commit();
	}
	public boolean getAchatPushSound(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_ACHAT_PUSH_SOUND, false);
	}
	public void setAchatPushSound(boolean isSound){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_ACHAT_PUSH_SOUND, isSound);
		editor.commit();
	}
	public boolean getAchatPushVibrate(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_ACHAT_PUSH_VIBRATE, false);
	}
	public void setAchatPushVibrate(boolean isVibrate){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_ACHAT_PUSH_VIBRATE, isVibrate);
		editor.commit();
	}

	/**
	 * GUIDE_MAIN reads false until setGuidMainView stores a value.
	 */
	public boolean getGuidMainView(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(GUIDE_MAIN, false);
	}

	public void setGuidMainView(boolean isGuide){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(GUIDE_MAIN, isGuide);
		editor.commit();
	}

    /**
     * GPS_NOT_SEE reads false until setGpsNotSee stores true.
     */
    public boolean getGpsNotSee(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getBoolean(GPS_NOT_SEE, false);
    }

    public void setGpsNotSee(boolean is){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putBoolean(GPS_NOT_SEE, is);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no token has been saved, so callers test isEmpty()
     * for the unset case.
     */
    public String getPushToken(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getString(KEY_PUSH_TOKEN, "");
    }

    /**
     * putString with a null value removes the key, after which getPushToken falls back to the
     * empty string again.
     */
    public void setPushToken(String value){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putString(KEY_PUSH_TOKEN, value);

        editor.commit();
    }

	/**
	 * loadMemberProfileInfo sends this value as its accessToken header. Until setMemberToken has
	 * run, that header goes out as an empty string.
	 */
	public String getMemberToken(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_MEMBER_TOKEN, "");
	}

	public void setMemberToken(String value){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_MEMBER_TOKEN, value);

		editor.commit();
	}

	/**
	 * Falls back to 6 when no level is stored, so a caller cannot tell an unset level from a
	 * stored level of 6.
	 */
	public int getMemberLevel(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(KEY_MEMBER_LEVEL, 6);
	}

	public void setMemberLevel(int   level){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(KEY_MEMBER_LEVEL, level);

		editor.commit();
	}

	/**
	 * Stored as an int with default 0; the class does not check the value's range.
	 */
	public int getIsPosition(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(KEY_IS_POSITION, 0);
	}

	public void setIsPosition(int isPosition){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(KEY_IS_POSITION, isPosition);
		editor.commit();
	}



	/**
	 * Besides this setter, loadMemberProfileInfo overwrites the country code with the profile's
	 * getNation() value.
	 */
	public String getCountryCode(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_COUNTRY_CODE, "");
	}
	public void setCountryCode(String value){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_COUNTRY_CODE, value);

		editor.commit();
	}

	/**
	 * Sent as the userId parameter of the profile request in loadMemberProfileInfo.
	 */
	public String getUserId(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_USER_ID, "");
	}
	public void setUserId(String value){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_USER_ID, value);

		editor.commit();
	}

	/**
	 * Sent as the passwd parameter of the profile request in loadMemberProfileInfo; the default is
	 * an empty string.
	 */
	public String getUserPw(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_USER_PW, "");
	}
	public void setUserPw(String value){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_USER_PW, value);

		editor.commit();
	}

	/**
	 * Auto login reads false until setAutoLogin stores true.
	 */
	public boolean getAutoLogin(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(KEY_AUTO_LOGIN, false);
	}
	public void setAutoLogin(boolean isAuto){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_AUTO_LOGIN, isAuto);
		editor.commit();
	}

	/**
	 * Also overwritten from the profile's getNickname() whenever loadMemberProfileInfo succeeds.
	 */
	public String getUserNickname(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_NICKNAME, "");
	}
	public void setUserNickname(String value){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_NICKNAME, value);

		editor.commit();
	}
	/**
	 * Also refreshed from the profile's getProfileUrl() on a successful loadMemberProfileInfo.
	 */
	public String getUserProfileUrl(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_USER_PROFILE_URL, "");
	}
	public void setUserProfileUrl(String url){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_USER_PROFILE_URL, url);

		editor.commit();
	}
	/**
	 * The level update date is an opaque string that this class never parses, so its format is
	 * whatever the caller wrote. loadMemberProfileInfo does not refresh it.
	 */
	public String getUserLeveUpdateDate(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_MEMBER_LEVEL_UPDATE_DATE, "");
	}
	public void setUserLeveUpdateDate(String date){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_MEMBER_LEVEL_UPDATE_DATE, date);

		editor.commit();
	}
	/**
	 * Gender is stored as a string; loadMemberProfileInfo fills it from getGender().
	 */
	public String getUserGender(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_USER_GENDER, "");
	}
	public void setUserGender(String gender){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_USER_GENDER, gender);
		editor.commit();
	}


    /**
     * Age is kept as a String. loadMemberProfileInfo fills this key from the profile's
     * getBirthday() value, so it holds exactly what that getter returns.
     */
    public String getUserAge(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getString(KEY_USER_AGE, "");
    }
    public void setUserAge(String age){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putString(KEY_USER_AGE, age);
        editor.commit();
    }
    /**
     * KEY_USER_NEWCOMER reads false until setUserNewcomer stores a value.
     */
    public boolean getUserNewcomer(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getBoolean(KEY_USER_NEWCOMER, false);
    }
    public void setUserNewcomer(boolean newcomer){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putBoolean(KEY_USER_NEWCOMER, newcomer);
        editor.commit();
    }
	/**
	 * Location and city each come as a KR and EN pair with separate keys. Only the two city keys
	 * are refreshed by loadMemberProfileInfo; the location keys change only through these setters.
	 */
	public String getLocationKR(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_LOCATION_KR, "");
	}
	public void setLocationKR(String location){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_LOCATION_KR, location);

		editor.commit();
	}

	public String getLocationEN(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_LOCATION_EN, "");
	}
	public void setLocationEN(String location){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_LOCATION_EN, location);

		editor.commit();
	}

	public String getCityKR(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_CITY_KR, "");
	}
	/**
	 * The parameter is named location, but the value is written to the KR city key.
	 */
	public void setCityKR(String location){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_CITY_KR, location);

		editor.commit();
	}

	public String getCityEN(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(KEY_CITY_EN, "");
	}
	public void setCityEN(String location){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(KEY_CITY_EN, location);

		editor.commit();
	}

	/**
	 * The counters below are plain stored ints that default to 0, and none has an increment
	 * helper. A caller bumps one by reading and writing back: for example, a stored 3 from
	 * getUserReportCount is written as 4 through setUserReportCount.
	 */
	public int getUserReportCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(MEMBER_REPORT_COUNT, 0);
	}

	public void setUserReportCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(MEMBER_REPORT_COUNT, count);

		editor.commit();
	}

	/**
	 * The friend count, like the report, Achat and like counts, is overwritten with the server's
	 * figure on a successful loadMemberProfileInfo.
	 */
	public int getUserFriendCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(MEMBER_FRIEND_COUNT, 0);
	}

	public void setUserFriendCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(MEMBER_FRIEND_COUNT, count);

		editor.commit();
	}


	public int getUserAchatCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(MEMBER_ACHAT_COUNT, 0);
	}

	public void setUserAchatCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(MEMBER_ACHAT_COUNT, count);

		editor.commit();
	}


	public int getUserLikeCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(MEMBER_LIKE_COUNT, 0);
	}

	public void setUserLikeCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(MEMBER_LIKE_COUNT, count);

		editor.commit();
	}

	/**
	 * Defaults to 1 rather than 0. loadMemberProfileInfo overwrites it with the profile's
	 * getReceiveLanguage() value.
	 */
	public int getReceiveLanguage(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(RECEIVE_LANGUAGE, 1);
	}
	public void setReceiveLanguage(int language){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(RECEIVE_LANGUAGE, language);
		editor.commit();
	}


	/**
	 * Also defaults to 1. The setter's parameter is named language, but it writes the
	 * friend-request key.
	 */
	public int getReceiveFriendRequest(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(RECEIVE_FRIEND_REQUEST, 1);
	}
	public void setReceiveFriendRequest(int language){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(RECEIVE_FRIEND_REQUEST, language);
		editor.commit();
	}
    /**
     * The path is an opaque string that this class never checks, with the empty string as default.
     */
    public String getFilePath(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getString(FILE_PATH, "");
    }
    public void setFilePath(String path){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putString(FILE_PATH, path);
        editor.commit();
    }

	/**
	 * Default 0. The Achat and message counts below use separate keys and never change each other.
	 */
	public int getGCMAchatCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(GCM_ACHAT_COUNT, 0);
	}
	public void setGCMAchatCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(GCM_ACHAT_COUNT, count);
		editor.commit();
	}

    /**
     * The write guide count defaults to 0 and is changed only through its setter.
     */
    public int getWriteGuideCount(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getInt(WRITE_GUIDE_COUNT, 0);
    }
    public void setWriteGuideCount(int count){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putInt(WRITE_GUIDE_COUNT, count);
        editor.commit();
    }

	/**
	 * Default 0. The class never resets this count on its own; only a setter call changes it.
	 */
	public int getGCMMessageCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(GCM_MESSAGE_COUNT, 0);
	}
	public void setGCMMessageCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(GCM_MESSAGE_COUNT, count);

		editor.commit();
	}

    /**
     * The write, Achat and profile stance counts each have their own key and default to 0.
     */
    public int getWriteStanceCount(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getInt(WRITE_STANCE_COUNT, 0);
    }
    public void setWriteStanceCount(int count){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putInt(WRITE_STANCE_COUNT, count);
        editor.commit();
    }

	public int getAchatStanceCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(ACHAT_STANCE_COUNT, 0);
	}
	public void setAchatStanceCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(ACHAT_STANCE_COUNT, count);
		editor.commit();
	}

	/**
	 * The Achat join count defaults to 0 and is independent of the stance counts.
	 */
	public int getAchatJoinCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(ACHAT_JOIN_COUNT, 0);
	}
	public void setAchatJoinCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(ACHAT_JOIN_COUNT, count);
		editor.commit();
	}

    /**
     * STORE_GRADE_POPUP defaults to true, so the flag reads as set until setStoreGradePopup stores
     * false.
     */
    public boolean getStoreGradePopup(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getBoolean(STORE_GRADE_POPUP, true);
    }
    public void setStoreGradePopup(boolean val){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putBoolean(STORE_GRADE_POPUP, val);
        editor.commit();
    }

    public int getProfileStanceCount(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getInt(PROFILE_STANCE_COUNT, 0);
    }
    public void setProfileStanceCount(int count){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putInt(PROFILE_STANCE_COUNT, count);
        editor.commit();
    }

	/**
	 * Ad click counts are kept per screen (write, Achat, profile) under separate keys, each
	 * defaulting to 0.
	 */
	public int getWriteAdClickCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(WRITE_AD_CLICK_COUNT, 0);
	}
	public void setWriteAdClickCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(WRITE_AD_CLICK_COUNT, count);
		editor.commit();
	}

	public int getAchatAdClickCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(ACHAT_AD_CLICK_COUNT, 0);
	}
	public void setAchatAdClickCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(ACHAT_AD_CLICK_COUNT, count);
		editor.commit();
	}

    public int getProfileAdClickCount(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getInt(PROFILE_AD_CLICK_COUNT, 0);
    }
    public void setProfileAdClickCount(int count){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putInt(PROFILE_AD_CLICK_COUNT, count);
        editor.commit();
    }

	/**
	 * Reads the string stored under ACHAT_STANCE_LAST_TIME; when nothing has been written it
	 * returns "", and a caller must handle that before parsing a time.
	 */
	public String getLoginLastTime(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(ACHAT_STANCE_LAST_TIME, "");
	}

	/**
	 * Writes under the same ACHAT_STANCE_LAST_TIME key that getLoginLastTime reads, as an unparsed
	 * string.
	 */
	public void setLoginLastTime(String  time){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(ACHAT_STANCE_LAST_TIME, time);
		editor.commit();
	}

    /**
     * The popup time is likewise an opaque string, "" until set, so a first run must treat it as
     * no previous time.
     */
    public String getPopupLastTime(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getString(POPUP_SEE_LAST_TIME, "");
    }

    public void setPopupLastTime(String  time){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putString(POPUP_SEE_LAST_TIME, time);
        editor.commit();
    }

	/**
	 * The chat input text and its count use separate keys and are committed separately, so writing
	 * one never updates the other.
	 */
	public String getLastChatInput(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(LAST_CHAT_INPUT, "");
	}
	public void setLastChatInput(String str){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();

		editor.putString(LAST_CHAT_INPUT, str);
		editor.commit();
	}
	/**
	 * The last chat input count defaults to 0 and changes only through setLastChatInputCount.
	 */
	public int getLastChatInputCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(LAST_CHAT_INPUT_COUNT, 0);
	}
	public void setLastChatInputCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();

		editor.putInt(LAST_CHAT_INPUT_COUNT, count);
		editor.commit();
	}
    /**
     * Maps day 0, 1 and 2 onto the keys ending _1, _2 and _3, an index offset of one. Any other
     * value, for example 3 or -1, falls through the switch and returns false.
     */
    public boolean getPopupDayNoSee(int day){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        switch(day) {
        case 0:
            return prefs.getBoolean(POPUP_DAY_NO_SEE_1, false);
        case 1:
            return prefs.getBoolean(POPUP_DAY_NO_SEE_2, false);
        case 2:
            return prefs.getBoolean(POPUP_DAY_NO_SEE_3, false);
        }
        return false;
    }

    /**
     * Uses the same 0 to 2 mapping as the getter. For an out-of-range day no case matches, so the
     * editor stays empty and commit() changes nothing in the file.
     */
    public void setPopupDayNoSee(int day, boolean val){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        switch(day) {
        case 0:
            editor.putBoolean(POPUP_DAY_NO_SEE_1, val);
            break;
        case 1:
            editor.putBoolean(POPUP_DAY_NO_SEE_2, val);
            break;
        case 2:
            editor.putBoolean(POPUP_DAY_NO_SEE_3, val);
            break;
        }
        editor.commit();
    }


    /**
     * The skin is an int index that defaults to 0, with no range check here.
     */
    public int getAChatSkin(){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        return prefs.getInt(CHAT_SKIN, 0);
    }
    public void setAChatSkin(int skin){
        SharedPreferences prefs = JalriBexApp.getInstance()
                .getSharedPreferences("com.jalribex.achat", 0);
        Editor editor = prefs.edit();
        editor.putInt(CHAT_SKIN, skin);
        editor.commit();
    }

	/**
	 * FRONT_AD_GONE_COUNT and AD_PASS_COUNT are separate int counters that each default to 0.
	 */
	public int getAdGoneCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(FRONT_AD_GONE_COUNT, 0);
	}
	public void setAdGoneCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(FRONT_AD_GONE_COUNT, count);
		editor.commit();
	}
	public int getAdPassCount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(AD_PASS_COUNT, 0);
	}
	public void setAdPassCount(int count){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(AD_PASS_COUNT, count);
		editor.commit();
	}
	/**
	 * FRONT_AD_CLICK_CHECK reads false until setFrontADClickCheck stores true.
	 */
	public boolean getFrontADClickCheck(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(FRONT_AD_CLICK_CHECK, false);
	}
	public void setFrontADClickCheck(boolean isClicked){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(FRONT_AD_CLICK_CHECK, isClicked);
		editor.commit();
	}
	public boolean getNativeAdFailLoad(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getBoolean(NATIVE_AD_FAIL_LOAD, false);
	}
	/**
	 * The parameter is named isClicked, but the value goes to the NATIVE_AD_FAIL_LOAD key read by
	 * getNativeAdFailLoad.
	 */
	public void setNativeAdFailLoad(boolean isClicked){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putBoolean(NATIVE_AD_FAIL_LOAD, isClicked);
		editor.commit();
	}

	/**
	 * The reward amount and reward type are stored under separate keys with separate commits. A
	 * read between setRewardAmount and setRewardType can pair a new amount with the old type.
	 */
	public int getRewardAmount(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getInt(REWARD_AMOUNT, 0);
	}
	public void setRewardAmount(int amount){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putInt(REWARD_AMOUNT, amount);
		editor.commit();
	}

	/**
	 * Returns an empty string when no reward type has been stored.
	 */
	public String getRewardType(){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		return prefs.getString(REWARD_TYPE, "");
	}

	public void setRewardType(String type){
		SharedPreferences prefs = JalriBexApp.getInstance()
				.getSharedPreferences("com.jalribex.achat", 0);
		Editor editor = prefs.edit();
		editor.putString(REWARD_TYPE, type);
		editor.commit();
	}


    /**
     * Refreshes the cached profile from the server using credentials from this same file.
     * setMemberToken, setUserId and setUserPw should run first, or empty strings are sent. Stored
     * fields change only when the handler below runs. The member level, location keys and tokens
     * are never touched here.
     */
    public void loadMemberProfileInfo(Context context){
        GetMemberProfileInfoApi api = new GetMemberProfileInfoApi(context);
        // Calls getInstance() rather than using this; both reach the same preferences file because
        // no state lives in the instance.
        api.addHeader("accessToken",SessionManager.getInstance().getMemberToken());
        api.addParam("userId",SessionManager.getInstance().getUserId());
        api.addParam("passwd",SessionManager.getInstance().getUserPw());
        // The handler receives the parsed result or an exception, and it is the only place where
        // the profile fields are written.
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception error) {
                // On any error the handler returns before writing, so the previously cached
                // profile values stay as they were.
                if(error != null)return;
                // With no error, the result is cast to ProfileInfoModel. A result of another type
                // throws ClassCastException here, and a null result throws NullPointerException on
                // the next line.
                ProfileInfoModel mModel = (ProfileInfoModel) result;
                // Each setter commits on its own, so twelve separate synchronous writes follow. A
                // reader between them can see, for example, the new profile URL next to the old
                // nickname.
                setUserProfileUrl(mModel.getProfileUrl());
                setCountryCode(mModel.getNation());
                setUserGender(mModel.getGender());
                setUserNickname(mModel.getNickname());
                // The four counts are copied straight from the model, replacing any locally
                // adjusted values.
                setUserAchatCount(mModel.getAchatCnt());
                setUserLikeCount(mModel.getLikeCount());
                setUserReportCount(mModel.getReportCnt());
                setUserFriendCount(mModel.getFriendCnt());
                // This overwrites any locally chosen receive language with the server's value.
                setReceiveLanguage(mModel.getReceiveLanguage());
                // The age key receives the model's birthday value unchanged.
                setUserAge(mModel.getBirthday());
                // Only the KR and EN city keys are refreshed here; the location keys keep their
                // old values.
                setCityKR(mModel.getCityKO());
                setCityEN(mModel.getCityEN());
            }
        });
    }
}
