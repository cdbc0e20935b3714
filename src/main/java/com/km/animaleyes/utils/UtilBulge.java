package com.km.animaleyes.utils;

import android.content.Context;
import android.net.Uri;

public class UtilBulge {

	/** The file path of a photo's URI, as BitmapUtil.getRealPathFromURI gives it. */
	public static String getPathFromUri(Context context, Uri uri) {
		return BitmapUtil.getRealPathFromURI(context, uri);
	}
}
