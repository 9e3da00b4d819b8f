package com.cms.activity.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked image's Uri.
 */
public class URIUtil {

	/**
	 * A file Uri gives its path; a content Uri the file path its provider records (null when it
	 * records none).
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}
}
