/*
 * Starts Audience Network SDK initialisation only when the SDK reports that it is not yet
 * initialised, and logs the SDK's init message when initialisation finishes.
 */
package com.jalribex.achat.ad;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Initialises the Audience Network SDK once, before the first ad is loaded.
 */
public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {
        // Calls made after initialisation do nothing, so callers may invoke this more than once.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        // Logged under the SDK's own tag.
        Log.d(AudienceNetworkAds.TAG, result.getMessage());
    }
}
