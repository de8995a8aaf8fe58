/*
 * Wraps the Google Mobile Ads rewarded video ad. adLoad records the device locale and builds a
 * request targeted from SessionManager. It starts a load unless the instance already holds a
 * loaded ad, and installs a listener that forwards SDK events to the caller's AdmobAdListener. The
 * callbacks share two flags, isClick and isRewarded, which decide the pass count stored in
 * SessionManager and which toast appears. A reward stores Constants.ADS_CHAT_EACH_CNT, while
 * leaving the app through the ad stores ADS_CHAT_EACH_CNT + ADS_CHAT_CNT. adShow plays the video
 * only when it is loaded.
 */
package com.jalribex.achat.ad;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalribex.achat.R;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.GregorianCalendar;
import java.util.Locale;

public class AdmobAdRewarded {

    private Context mContext;
    private Locale locale;
    private String mAdId;
    /**
     * Set when the user leaves the app through the ad. It suppresses both the close toast and the
     * smaller pass count written in onRewarded. Neither flag is reset anywhere in this class, so
     * both keep their value for the life of the object.
     */
    private boolean isClick = false;
    private boolean isRewarded = false;
    private RewardedVideoAd mRewardedVideoAd;
    private String rewardType;
    private int rewardAmount;
    private AdmobAdListener mAdmobAdListener;

    public AdmobAdRewarded(Context context, String _mAdId) {
        this.mContext = context;
        this.mAdId = _mAdId;
    }

    public void setAdmobAdListener(AdmobAdListener mAdmobAdListener) {
        this.mAdmobAdListener = mAdmobAdListener;
    }

    public void adLoad() {

        // 안내 문구 언어 확인용
        locale = mContext.getResources().getConfiguration().locale;

        // The isLoaded check below skips a new request when this instance already holds a loaded
        // ad.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);

        AdRequest adRequest;
        try {
            // Gender is male only for the exact string "M". The stored age string is parsed as a
            // birth year, dated February 1 because GregorianCalendar months start at 0; for
            // example "1985" gives 1 Feb 1985.
            adRequest = new AdRequest.Builder()
                    .setGender("M".equals(SessionManager.getInstance().getUserGender()) ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE)
                    .setBirthday(new GregorianCalendar(Integer.parseInt(SessionManager.getInstance().getUserAge()), 1, 1).getTime())
                    .build();
        } catch (NumberFormatException e) {
            // A non-numeric or null age makes parseInt throw, and the request falls back to gender
            // targeting only.
            adRequest = new AdRequest.Builder()
                    .setGender("M".equals(SessionManager.getInstance().getUserGender()) ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE)
                    .build();
        }
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(mAdId, adRequest);
        }

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            /**
             * Called when an ad is loaded.
             * */
            @Override
            public void onRewardedVideoAdLoaded() {
                mAdmobAdListener.onRewardedVideoAdLoaded();
            }

            /**
             * Called when an ad is opened.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                mAdmobAdListener.onRewardedVideoAdOpened();
            }

            /**
             * Called when ad starts playing, fires when a rewarded video begins playing.
             */
            @Override
            public void onRewardedVideoStarted() {
                mAdmobAdListener.onRewardedVideoStarted();
            }

            /**
             * Called when ad is complete playing, fires when a rewarded video finishes playing.
             */
            @Override
            public void onRewardedVideoCompleted() {
            }

            /**
             * Called when ad closes an overlay that covered the screen.
             */
            @Override
            public void onRewardedVideoAdClosed() {

                // The close toast appears only when a reward was earned without a click, because a
                // click already showed its own toast. The Korean text adds ad_info_str0007 and the
                // combined count; the int sum is computed before it is joined to ad_info_str0008,
                // so if EACH were 3 and CNT 5 the tail reads "8" followed by that string. Other
                // languages show only ADS_CHAT_EACH_CNT between str0001 and str0002.
                if (!isClick && isRewarded) {

                    if (locale.getLanguage().equalsIgnoreCase("ko")) {
                        Toast.makeText(mContext, mContext.getString(R.string.ad_info_str0001) + " "
                                        + String.valueOf(Constants.ADS_CHAT_EACH_CNT) + mContext.getString(R.string.ad_info_str0002)
                                        + mContext.getString(R.string.ad_info_str0007) + " "
                                        + String.valueOf(Constants.ADS_CHAT_EACH_CNT + Constants.ADS_CHAT_CNT+ mContext.getString(R.string.ad_info_str0008))
                                , Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.ad_info_str0001) + " "
                                        + String.valueOf(Constants.ADS_CHAT_EACH_CNT) + " "
                                        + mContext.getString(R.string.ad_info_str0002)
                                , Toast.LENGTH_LONG).show();
                    }
                }

                // The listener hears the close whether or not a toast was shown.
                mAdmobAdListener.onRewardedVideoAdClosed();

            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                mAdmobAdListener.onRewardedVideoAdFailedToLoad(errorCode);
            }

            /**
             * Called when the ad is clicked and leaves the application.
             */
            @Override
            public void onRewardedVideoAdLeftApplication() {
                // The flag is set first so that an onRewarded arriving after this keeps the
                // combined count stored on the next line instead of writing the smaller one.
                isClick = true;
                SessionManager.getInstance().setAdPassCount(Constants.ADS_CHAT_EACH_CNT + Constants.ADS_CHAT_CNT);

                // rewardAmount holds the last reward received, or 0 if none has arrived yet.
                Log.i("광고 클릭 >>>", String.valueOf(rewardAmount));

                Toast.makeText(mContext, mContext.getString(R.string.ad_info_str0001)+" "
                                + String.valueOf(Constants.ADS_CHAT_EACH_CNT + Constants.ADS_CHAT_CNT) + " "+ mContext.getString(R.string.ad_info_str0002)
                        , Toast.LENGTH_LONG).show();

                Log.i("광고 클릭 확인 >>","확인");
                mAdmobAdListener.onRewardedVideoAdLeftApplication();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The listener runs before isRewarded and the session values change, so it sees
                // this object's previous state.
                mAdmobAdListener.onRewarded(rewardItem);
                isRewarded = true;
                rewardType = rewardItem.getType();
                rewardAmount = rewardItem.getAmount();

                // The SDK's reward type and amount are stored as given, but the pass count below
                // uses the fixed constant, not rewardAmount.
                SessionManager.getInstance().setRewardType(rewardType);
                SessionManager.getInstance().setRewardAmount(rewardAmount);
                // Sets the pass count rather than adding to it; skipped after a click, which has
                // already stored the larger count.
                if (!isClick) {
                    SessionManager.getInstance().setAdPassCount(Constants.ADS_CHAT_EACH_CNT);
                }

                Log.i("광고 시청 >>>", String.valueOf(rewardAmount));
            }
        });
    }

    public void adShow(){
        // adLoad must run before this, since mRewardedVideoAd is only assigned there.
        if(mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * Seven callbacks mirror the SDK listener; onRewardedVideoCompleted is the one SDK event that
     * is not forwarded.
     */
    public interface AdmobAdListener {
        void onRewardedVideoAdLoaded();
        void onRewardedVideoAdOpened();
        void onRewardedVideoStarted();
        void onRewardedVideoAdClosed();
        void onRewardedVideoAdFailedToLoad(int errorCode);
        void onRewardedVideoAdLeftApplication();
        void onRewarded(RewardItem rewardItem);
    }

}
