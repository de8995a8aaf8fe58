// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served by any registry).
// The ad service is not rebuilt: initialising keeps nothing, and the one rewarded video ad never
// fills: each load reports a failed load to the listener set by then, later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new UnfilledRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    private static class UnfilledRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void show() {
        }
    }
}
