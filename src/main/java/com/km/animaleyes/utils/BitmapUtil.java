/*
 * Decodes a photo at full size in RGB_565, from its file path for the camera or its content URI
 * for the gallery, and resolves a URI to a file path through the media store's DATA column.
 */
package com.km.animaleyes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/** The photo at full size in RGB_565, the format FaceDetector takes, or null. */
	public static Bitmap getBitmapFromUriWithoutScale(Context context,
			boolean isGallery, Uri uri, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Camera photos are read by path and the URI is ignored; gallery photos by URI and the
		// path is ignored.
		if (!isGallery) {
			return BitmapFactory.decodeFile(path, options);
		}
		// A stream that cannot be opened or read gives null, as an undecodable one does.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	/** The media store's file path for a content URI, the URI's own path otherwise. */
	public static String getRealPathFromURI(Context context, Uri uri) {
		// A file: URI, as from the camera, already holds the path.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		try (Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null)) {
			// A null cursor or an empty result gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		}
		return null;
	}
}
