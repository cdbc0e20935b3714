/*
 * Starts either a gallery pick or a camera capture into a fixed file, and when either returns OK,
 * opens EyeDetectionScreen with the photo's URI as its data and an "isGallery" extra. The request
 * code alone tells the two results apart, and a camera result carries no URI of its own, so the
 * fixed file's URI is built again.
 */
package com.km.animaleyes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/** Picks a photo from the gallery or takes one with the camera for EyeDetectionScreen. */
public class MainActivity extends Activity {

	/**
	 * onActivityResult treats any request code other than REQUEST_GALLERY as a camera result.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public void onGallery(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
	}

	public void onCamera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri());
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	// A fixed file, so a new instance finds it too when the camera returns.
	private Uri getCameraUri() {
		return Uri.fromFile(new File(getExternalFilesDir(null), "camera.jpg"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture opens nothing.
		if (resultCode == RESULT_OK) {
			boolean isGallery = requestCode == REQUEST_GALLERY;
			Intent intent = new Intent(this, EyeDetectionScreen.class);
			// The camera result's data is never read, so it may be null, as the test passes it.
			intent.setData(isGallery ? data.getData() : getCameraUri());
			intent.putExtra("isGallery", isGallery);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
