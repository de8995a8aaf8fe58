/*
 * Application subclass whose onCreate starts crash reporting, initializes a universal image loader
 * with defaults, builds a shared Volley request queue and a Volley image loader over a bitmap LRU
 * cache, and then keeps itself in the static mInstance. The queue and loader fields stay null
 * until onCreate has run. Static helpers derive a device UUID string, a truncated Android id and
 * the locale's language code.
 */
package com.jalribex.achat;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalribex.achat.image.BitmapLruCache;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class JalriBexApp extends MultiDexApplication {

    public static JalriBexApp mInstance;
    public RequestQueue mRequestQueue;
    public ImageLoader mImageLoader;
    /**
     * Sixty seconds, the delay before runGPSUpdate runs again.
     */
    private static final int REQUEST_TIME_INTV = 60000;
    private final Handler gpsRequestHandler = new Handler();

    /**
     * Identifies a tracker; trackers are created once and cached in this Application object.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled lazily by the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    // Reschedules itself every REQUEST_TIME_INTV milliseconds once started.
    private final Runnable runGPSUpdate = new Runnable() {
        @Override
        public void run() {
            gpsRequestHandler.postDelayed(this, REQUEST_TIME_INTV);
        }
    };

    /**
     * Every name gets its own cached Tracker, but all of them are built from the same
     * global_tracker configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    public static synchronized JalriBexApp getInstance() {

        if (mInstance == null) {
            mInstance = new JalriBexApp();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Create global configuration and initialize ImageLoader with this configuration
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(ImageLoaderConfiguration.createDefault(this));
        mInstance = this;
        mRequestQueue = Volley.newRequestQueue(this);
        // Built after the queue because this image loader sends its requests through that queue.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    public static String getUUID(Context context) {
        String uuid = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is hashed only when it is present, non-empty and not equal to this one listed
        // value; in every other case control falls through to a random UUID.
        if (androidId != null && !androidId.isEmpty() && !androidId.equals("9774d56d682e549c"))
            //Name-based UUID derived from the Android id
            try {
                // nameUUIDFromBytes gives the same UUID for the same id on every call, unlike the
                // random fallback below.
                uuid = java.util.UUID.nameUUIDFromBytes(androidId.getBytes("UTF8")).toString();
                return uuid;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        //If no Android id use random UUID
        uuid = UUID.randomUUID().toString();
        return uuid;
    }

    public static String getAndroidId() {
        String androidId;
        androidId = Settings.Secure.getString(
                JalriBexApp.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String Id = "";
        if (androidId != null) {
            // Keeps at most 15 characters: a 16-character id gives tolerance 1 and substring(0,
            // 15), shorter ids pass through unchanged, and a null id yields an empty string.
            int len = androidId.length();
            if (len > 15) {
                int tolerance = (len - 15);
                Id = androidId.substring(0, (len - tolerance));
            } else {
                Id = androidId;
            }
        }
        return Id;
    }

    public static String getLangCode() {
        return Locale.getDefault().getLanguage();
    }
}
