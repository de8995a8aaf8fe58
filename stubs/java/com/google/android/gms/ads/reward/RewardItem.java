// Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not served by any registry).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
