/*
 * Wraps a Google Mobile Ads interstitial. adLoad creates a new ad for the stored unit id and
 * requests it with gender and birth-year targeting read from SessionManager. It then forwards each
 * SDK callback to the single AdmobAdListener held by this object. adShow displays the ad only
 * after the SDK reports it loaded, so callers set the listener, call adLoad, and call adShow once
 * onAdLoaded arrives. Leaving the app through the ad also stores Constants.ADS_CHAT_CNT as the
 * session's ad pass count.
 */
package com.jalribex.achat.ad;

import android.content.Context;
import android.util.Log;

import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.GregorianCalendar;

public class AdmobAdInterstitial {
    private Context mContext;
    private String mAdId;
    private boolean isClick = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Each forwarded callback dereferences this field directly, so it must be set before adLoad.
     */
    private AdmobAdListener mAdmobAdListener;


    public AdmobAdInterstitial(Context context, String _mAdId) {
        this.mContext = context;
        this.mAdId = _mAdId;
    }

    public void setAdmobAdListener(AdmobAdListener AdmobAdListener) {
        this.mAdmobAdListener = AdmobAdListener;
    }

    public void adLoad() {
        // A fresh InterstitialAd is built on every adLoad call and replaces whatever ad this field
        // held before.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mAdId);

        AdRequest adRequest;
        try {
            // Gender is male only for the exact string "M"; any other value, including null,
            // targets female. The stored age string is parsed as a year and used as a birthday at
            // month index 1, which GregorianCalendar reads as February, day 1; for example "1990"
            // gives 1 Feb 1990.
            adRequest = new AdRequest.Builder()
                    .setGender("M".equals(SessionManager.getInstance().getUserGender()) ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE)
                    .setBirthday(new GregorianCalendar(Integer.parseInt(SessionManager.getInstance().getUserAge()), 1, 1).getTime())
                    .build();
        } catch (NumberFormatException e) {
            // Reached when the stored age is not a number (Integer.parseInt also throws
            // NumberFormatException on null), so the request carries gender only.
            adRequest = new AdRequest.Builder()
                    .setGender("M".equals(SessionManager.getInstance().getUserGender()) ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE)
                    .build();
        }
        mInterstitialAd.loadAd(adRequest);


        mInterstitialAd.setAdListener(new AdListener() {
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                Log.i("전면광고 로드 ====>","확인");
                mAdmobAdListener.onAdLoaded();
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdmobAdListener.onAdFailedToLoad(errorCode);
            }

            /**
             * Called when an ad opens an overlay that covers the screen.
             */
            @Override
            public void onAdOpened() {
                mAdmobAdListener.onAdOpened();
            }

            /**
             * Called when an ad leaves the application (e.g., to go to the browser).
             */
            @Override
            public void onAdLeftApplication() {
                // The pass count is overwritten with ADS_CHAT_CNT, not added to, before the
                // listener is told of the click.
                SessionManager.getInstance().setAdPassCount(Constants.ADS_CHAT_CNT);
                mAdmobAdListener.onAdClicked();
            }

            /**
             * Called when an ad closes an overlay that covered the screen.
             */
            @Override
            public void onAdClosed() {
                Log.i("전면광고 닫기 버튼 ==>","확인");
                mAdmobAdListener.onAdClosed();
            }
        });
    }

    public void adShow(){
        // The null check covers adShow before any adLoad; without a finished load the call only
        // logs and shows nothing.
        if(mInterstitialAd != null  && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.i("loaded","확인");
        }else {
            Log.i("loading","확인");
        }
    }

    /**
     * The callbacks match the SDK AdListener one for one, except that leaving the application is
     * reported as onAdClicked.
     */
    public interface AdmobAdListener {
        void onAdLoaded();
        void onAdFailedToLoad(int errorCode);
        void onAdOpened();
        void onAdClosed();
        void onAdClicked();
    }
}
