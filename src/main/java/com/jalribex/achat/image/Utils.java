/*
 * Compare the running SDK level with API constants; each check is true on that release and on
 * every later one.
 */
package com.jalribex.achat.image;

import android.os.Build;

/**
 * Platform version checks for the image cache.
 */
public class Utils {
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
