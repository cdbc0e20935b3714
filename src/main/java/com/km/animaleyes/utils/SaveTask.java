/*
 * doInBackground runs on a worker thread and returns the written file's path or null;
 * onPostExecute hands it to the listener on the main thread. newPictureFile is package-visible so
 * saveGifTask names its file the same way.
 */
package com.km.animaleyes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.km.animaleyes.R;
import com.km.animaleyes.listener.ImageSavedListner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a bitmap as a JPEG in the pictures folder, then tells the listener, if any, its path. */
public class SaveTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private ImageSavedListner mListener;
	private Bitmap mBitmap;

	public SaveTask(Context context, ImageSavedListner listener, Bitmap bitmap) {
		this.mContext = context;
		this.mListener = listener;
		this.mBitmap = bitmap;
	}

	/**
	 * The name is the app name with spaces as underscores, "_", the current time in milliseconds,
	 * then the extension.
	 */
	File newPictureFile(String extension) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// If the folder cannot be made, opening the stream throws and the save returns null.
		dir.mkdirs();
		return new File(dir, mContext.getString(R.string.app_name).replace(' ', '_')
				+ "_" + System.currentTimeMillis() + extension);
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = newPictureFile(".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// compress returning false also counts as failure.
			return mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file
					.getPath() : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String savedpath) {
		// The listener may be null, in which case the result is dropped.
		if (mListener != null) {
			mListener.imageSaveComplete(savedpath);
		}
	}
}
