/*
 * Decodes the photo at "image-path", gives CropView the aspect AspectX / AspectY, each 1 when
 * absent, and moves the frame over the eyes when "eye_object" holds them. Save writes the frame's
 * pixels as a PNG in the cache folder and returns its path as "croppedimagepath". Cancel, or a
 * failed write, returns RESULT_CANCELED.
 */
package com.km.animaleyes.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.km.animaleyes.R;
import com.km.animaleyes.bean.EyeBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Crops the photo at a frame of AspectX:AspectY, placed over the eyes when they were found. */
public class CropImage extends Activity {

	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		mCropView = (CropView) findViewById(R.id.cropview);

		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		// A missing path or an undecodable file ends the screen before CropView gets a bitmap,
		// which it needs for every frame step.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			finish();
			return;
		}
		int aspectX = intent.getIntExtra("AspectX", 1);
		int aspectY = intent.getIntExtra("AspectY", 1);
		// Float division, so 493 and 136 give an aspect of about 3.625.
		mCropView.setImage(bitmap, (float) aspectX / aspectY);

		EyeBean bean = (EyeBean) intent.getSerializableExtra("eye_object");
		// With a 400-pixel-wide photo found at 800, the scale is 0.5, so eyes at (300, 300) and
		// (500, 300) become (150, 150) and (250, 150).
		if (bean != null && bean.getEye2X() > 0 && bean.getImageOriginalWidth() > 0) {
			// The eyes were found on the photo as it was decoded then; scale them to this one.
			float scaleX = (float) bitmap.getWidth() / bean.getImageOriginalWidth();
			float scaleY = (float) bitmap.getHeight() / bean.getImageOriginalHeight();
			mCropView.placeOverEyes(bean.getEye1X() * scaleX, bean.getEye1Y() * scaleY,
					bean.getEye2X() * scaleX, bean.getEye2Y() * scaleY);
		}
	}

	public void onSave(View v) {
		try {
			// A new uniquely named file for each save.
			File file = File.createTempFile("crop", ".png", getCacheDir());
			try (OutputStream out = new FileOutputStream(file)) {
				mCropView.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			setResult(RESULT_OK, new Intent().putExtra("croppedimagepath", file.getPath()));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
