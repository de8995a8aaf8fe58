package com.jalribex.achat.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImageRealPath {

	@SuppressLint("NewApi")
	public static String getRealPathFromURI_API19(Context context, Uri contentUri) {
	      String wholeID = DocumentsContract.getDocumentId(contentUri);

	      // Split at colon, use second item in the array
	      String id = wholeID.split(":")[1];

	      String[] column = { MediaStore.Images.Media.DATA };

	      // where id is equal to             
	      String sel = MediaStore.Images.Media._ID + "=?";
	      
	      Cursor cursor = context.getContentResolver().
	                              query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	                              column, sel, new String[]{ id }, null);
	      // Returns an empty string when the query fails or no row matches the id.
	      String filePath = "";
	      if (cursor == null) return filePath;
	      int columnIndex = cursor.getColumnIndex(column[0]);

	      if (cursor.moveToFirst()) {
	         filePath = cursor.getString(columnIndex);
	      }
	      cursor.close();
	      return filePath;
		
	}

	/**
	 * Returns null when the loader yields no cursor; this cursor is not closed here.
	 */
	public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;

		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj,
				null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// When the cursor is empty, moveToFirst fails and null is returned.
			if (cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
		}
		return result;
	}

	/**
	 * Returns null if the query returns null or no rows; the cursor is left open.
	 */
	public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}		

}
