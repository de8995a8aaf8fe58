// Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads is not served by any registry).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    boolean isLoaded();

    void loadAd(String adUnitId, AdRequest adRequest);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void show();
}
