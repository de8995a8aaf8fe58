/*
 * options() is the shared base; every display method builds on it, some cloning it to add a circle
 * crop or exact scaling, and hands the URL to the global ImageLoader, which fetches and sets the
 * image asynchronously. The upload path shrinks a photo into a JPEG file, and blur returns a
 * downscaled, averaged copy of a bitmap.
 */
package com.jalribex.achat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jalribex.achat.manager.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image loading on Universal Image Loader (initialised by JalriBexApp), and the image work done
 * before an upload.
 */
public class ImageUtil {

    // the longer side of an uploaded photo
    private static final int UPLOAD_MAX_SIDE = 1280;

    /**
     * A new object on every call, so cloneFrom in the variants cannot alter the base;
     * considerExifParams rotates photos by their EXIF tag.
     */
    private static DisplayImageOptions options() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public static void displayImageLoad(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options());
    }

    public static void displayImageLoadRoundProfile(String url, ImageView imageView) {
        // Same caching as the base, drawn through a circular crop.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(options())
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayImageLoadThumb(String url, ImageView imageView) {
        // EXACTLY decodes down to the target size, and RGB_565 uses 2 bytes per pixel instead of
        // 4, halving a thumbnail's memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(options())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    // decoded no larger than width x height
    public static void chatImageLoadThumb(Context context, String url, ImageView imageView, int width, int height) {
        // Wraps the view and passes null listeners; the ImageSize bound limits decoding.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options(),
                new ImageSize(width, height), null, null);
    }

    // loads on the calling thread; null when the image cannot be had
    public static Bitmap getImageLoadProfile(String url) {
        // Blocks until the image is loaded, so keep it off the main thread.
        return ImageLoader.getInstance().loadImageSync(url, options());
    }

    /**
     * Writes a smaller JPEG copy of the photo into the ".temp" folder of the app's files (the
     * callers delete it after the upload) and returns its path; the original path when the photo
     * cannot be read.
     */
    public static String getResizeBitmapPath(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample until the longer side fits: 4000x3000 gives 2000 at 2, still above
        // 1280, then 1000 at 4, so about 1000x750 is decoded. An unreadable file reports -1 and
        // keeps 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > UPLOAD_MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // decodeFile returns null for unreadable input, and the original path is then uploaded
        // unchanged.
        if (bitmap == null) {
            return path;
        }
        File dir = new File(SessionManager.getInstance().getFilePath(), ".temp");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 85, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            // Only the file is kept, so the bitmap is recycled on both the success and the failure
            // path.
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    // a soft copy for the profile background: shrunk, box-blurred and drawn back up
    public static Bitmap blur(Context context, Bitmap src) {
        // Works at an eighth of the size, so 1080x720 becomes 135x90; max(1, ...) keeps at least
        // one pixel for tiny sources.
        int w = Math.max(1, src.getWidth() / 8);
        int h = Math.max(1, src.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // Radius 2 gives a 5x5 window, 25 samples per pixel.
        int r = 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        // Clamping repeats edge pixels rather than skipping them, so n is always
                        // 25.
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int yy = Math.min(h - 1, Math.max(0, y + dy));
                        int c = px[yy * w + xx];
                        // >>> keeps alpha unsigned, so a fully opaque pixel adds 255, not -1.
                        a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        // Scaled back to the source size with filtering, which softens it further; src itself is
        // not changed.
        return Bitmap.createScaledBitmap(blurred, src.getWidth(), src.getHeight(), true);
    }
}
