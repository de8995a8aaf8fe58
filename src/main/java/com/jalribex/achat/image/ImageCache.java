package com.jalribex.achat.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.collection.LruCache;

/**
 * An in-memory LRU cache of wrapped bitmaps whose size is counted in kilobytes, not entries.
 */
public class ImageCache {
    // Default memory cache size in kilobytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB
    private static final String TAG = "ImageCache";

    private LruCache<String, RecyclingBitmapWrapper> mMemoryCache;


    /**
     * cacheSize is a fraction of the maximum heap; for example, 0.25 of a 64 MB heap gives a limit
     * of 16384 KB.
     */
    public ImageCache(float cacheSize) {
        // Set up memory cache
        // Use the given fraction of the maximum heap, in kilobytes.
        final int cacheMemSize = Math.round(cacheSize * Runtime.getRuntime().maxMemory() / 1024 );

        mMemoryCache = new LruCache<String, RecyclingBitmapWrapper>(cacheMemSize) {
            @Override
            protected int sizeOf(String key, RecyclingBitmapWrapper bmp) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                final int bitmapSize = getBitmapSize(bmp) / 1024;
                // A bitmap smaller than 1 KB still counts as 1 so that every entry takes up room
                // and can be evicted.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        RecyclingBitmapWrapper oldValue,
                                        RecyclingBitmapWrapper newValue) {
                // Runs on eviction, replacement and evictAll, clearing the cached mark so the
                // wrapper knows the cache no longer holds it.
                oldValue.setIsCached(false);
            }
        };
    }

    public void addBitmapToCache(String data, RecyclingBitmapWrapper value) {
        if (data == null || value == null) {
            return;
        }

        if (mMemoryCache != null) {
            // The wrapper is marked before put, so a put that replaces an entry unmarks only the
            // old value.
            value.setIsCached(true);
            mMemoryCache.put(data, value);
        }
    }

    /**
     * Retrieves a previously cached bitmap.
     *
     * @param data The key used to store the bitmap.
     * @return The cached bitmap or null.
     */
    public RecyclingBitmapWrapper getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final RecyclingBitmapWrapper memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }

        return null;
    }

    /**
     * Clears the in-memory image cache.
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * @return Size in bytes of the supplied bitmap.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(RecyclingBitmapWrapper value) {
        Bitmap bitmap = value.getBitmap();
        // From KitKat onward use getAllocationByteCount() as allocated bytes can potentially be
        // larger than bitmap byte count.
        if (Utils.hasKitKat()) {
            return bitmap.getAllocationByteCount();
        }

        if (Utils.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }

        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Check if the incoming bitmap can be used with inBitmap. Before Android 4.4 (KitKat),
     * any re-used bitmap should be the same size. From KitKat onward, the bitmap
     * can be of any size as long as the new one is not larger in bytes.
     *
     * @param candidate Existing reusable bitmap to be used with inBitmap.
     * @param targetOptions Options that will be used to create options.inBitmap. These should
     *                      have outWidth, outHeight, inSampleSize values filled.
     * @return boolean indicating if inBitmap is usable.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canUseForInBitmap(
            Bitmap candidate, BitmapFactory.Options targetOptions) {
        boolean bResult = false;
        if (!Utils.hasKitKat()) {
            // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
            int width = candidate.getWidth();
            int height = candidate.getHeight();
            if (width == targetOptions.outWidth && height == targetOptions.outHeight &&
                    targetOptions.inSampleSize == 1) {
                bResult = true;
            }
        } else {
            // From Android 4.4 (KitKat) onward we can re-use if the byte size of the new bitmap
            // is smaller than the reusable bitmap candidate allocation byte count.
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            bResult = byteCount <= candidate.getAllocationByteCount();
        }

        return bResult;
    }


    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        // Any config not listed is counted as 1 byte per pixel.
        int bResult = 1;
        if (config == Bitmap.Config.ARGB_8888) {
            bResult = 4;
        } else if (config == Bitmap.Config.RGB_565) {
            bResult = 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            bResult = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            bResult = 1;
        }

        return bResult;
    }
}
