/*
 * Wraps one AdMob ad request. The constructor stores the context, target container, ad unit id and
 * size flag, and adLoad builds a new AdView, puts it in place of the container's contents and
 * starts loading. SDK callbacks are passed on to the single AdmobAdListener, with leaving the app
 * reported as a click.
 */
package com.jalribex.achat.ad;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads one AdMob ad into the container and forwards its callbacks to one AdmobAdListener. The
 * flag is true for a list row (small ad) and false for the full-screen dialog (large ad).
 */
public class AdmobAdNative {

    private Context mContext;
    private LinearLayout mAdContainerView;
    private String mAdId;
    private boolean mFlagSimple;
    /**
     * Must be set before adLoad, because the relayed callbacks call it without a null check.
     */
    private AdmobAdListener mAdmobAdListener;

    public AdmobAdNative(Context context, LinearLayout adContainerView, String _mAdId, boolean flag) {
        this.mContext = context;
        this.mAdContainerView = adContainerView;
        this.mAdId = _mAdId;
        this.mFlagSimple = flag;
    }

    public interface AdmobAdListener {
        void onAdLoaded();
        void onAdFailedToLoad(int errorCode);
        void onAdClicked();
        void onAdOpened();
    }

    public void setAdmobAdListener(AdmobAdListener admobAdListener) {
        this.mAdmobAdListener = admobAdListener;
    }

    public void adLoad() {
        AdView adView = new AdView(mContext);
        adView.setAdUnitId(mAdId);
        // BANNER when the flag is true, MEDIUM_RECTANGLE otherwise.
        adView.setAdSize(mFlagSimple ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdmobAdListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdmobAdListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                mAdmobAdListener.onAdOpened();
            }

            // A click that takes the user to another app arrives as leaving the application and is
            // passed on as onAdClicked.
            @Override
            public void onAdLeftApplication() {
                mAdmobAdListener.onAdClicked();
            }
        });
        // Clearing first keeps the container down to one AdView when adLoad is called again.
        mAdContainerView.removeAllViews();
        mAdContainerView.addView(adView);
        // Loading is asynchronous; the outcome arrives through the listener set above.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
