/*
 * Pairs a bitmap with a cached flag that its owner switches off on eviction.
 */
package com.jalribex.achat.image;

import android.graphics.Bitmap;

/**
 * A bitmap held by ImageCache; it is recycled once the cache lets it go.
 */
public class RecyclingBitmapWrapper {
    private final Bitmap mBitmap;

    public RecyclingBitmapWrapper(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setIsCached(boolean isCached) {
        // true does nothing; false recycles at most once, after which the bitmap must not be
        // drawn.
        if (!isCached && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
