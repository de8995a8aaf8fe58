/*
 * Helpers around gallery photos: map a content Uri to a file path through the media store, turn an
 * EXIF orientation tag into degrees, and rotate a bitmap by those degrees so it shows upright.
 */
package com.jalribex.achat.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil2 {

    /**
     * Any other tag, including normal, undefined and the flipped values, maps to 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Zero hands back the same instance, so callers cannot count on a new bitmap.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        // The result is sized to the rotated bounds, so 90 or 270 swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    // the file path of a gallery image
    public static String getImageRealPathFromURI(ContentResolver cr, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(contentUri, proj, null, null, null);
        if (cursor == null) {
            // With no cursor, the Uri's own path is used, as for a file Uri.
            return contentUri.getPath();
        }
        String path = null;
        // An empty cursor leaves the path null.
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }
}
