/*
 * Loads the image named by the intent's URI into a bitmap, shows it under a loading animation and
 * runs Android's FaceDetector on a worker thread. setFace turns each face into two eye points,
 * setDisplayPoints and calculateObjectPositions put the first face's pair into an EyeBean, and
 * handlerSetPosition brings the outcome back to the UI thread to stop the animation and open
 * CropImage. A failed detection still opens the crop screen, with a bean holding only the image
 * path and size. When cropping returns a path, the path and bean go on to OutPutActivity and this
 * screen finishes; a load failure or a cancelled crop just finishes.
 */
package com.km.animaleyes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.animaleyes.bean.EyeBean;
import com.km.animaleyes.crop.CropImage;
import com.km.animaleyes.utils.BitmapUtil;
import com.km.animaleyes.utils.UtilBulge;

/*
 * EyeDetectionScreen determines the positions of the faces in the
 * passed in bitmap and the positions of the eyes of the first face.
 * It then opens the crop screen with those positions.
 */

public class EyeDetectionScreen extends Activity {

	// Constants
	private static final int MAX_FACES = 10;
	/**
	 * Request code that onActivityResult matches to recognise the crop screen's result.
	 */
	private static final int REQUEST_CROP_IMAGE = 11;

	// UI widgets
	private ImageView mImageViewSelectedImage, mImageViewAnimation;
	private LinearLayout transparentLayout;

	// Resources
	private Bitmap mFaceBitmap;
	private Uri uriImage;
	private EyeBean mEyeBean;
	private AnimationDrawable mAnimationDrawable;

	// Properties
	private int mPhotoWidth, mPhotoHeight;
	/**
	 * Detected eye points, two per face, filled by setDisplayPoints; only indices 0 and 1 are ever
	 * read.
	 */
	private int[] mPX, mPY;
	private String mPath;
	/**
	 * isGallery selects how the image path is resolved and travels on in the EyeBean;
	 * isProcessFail marks a failed load or detection.
	 */
	private boolean isGallery, isProcessFail;

	/*
	 * onCreate - called when the activity is first created. Called when the
	 * activity is first created. This is where you should do all of your normal
	 * static set up to create views, bind data to lists, and so on. This method
	 * is passed a Bundle object containing the activity's previous state, if
	 * that state was captured. Always followed by onStart().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_detect_screen);

		initViews();
		isProcessFail = false;

		mEyeBean = new EyeBean();
		uriImage = getIntent().getData();
		isGallery = getIntent().getBooleanExtra("isGallery", false);

		if (uriImage != null) {
			// A gallery URI is turned into a file path through UtilBulge; any other URI is used by
			// its own path component.
			if (isGallery) {
				mPath = UtilBulge.getPathFromUri(this, uriImage);
			} else {
				mPath = uriImage.getPath();
			}

			// mPhotoWidth and mPhotoHeight below come from this bitmap and serve both as the
			// detector's dimensions and as the original size recorded in the EyeBean.
			mFaceBitmap = BitmapUtil.getBitmapFromUriWithoutScale(this,
					isGallery, uriImage, mPath);

			if (mFaceBitmap != null) {
				transparentLayout.setVisibility(View.VISIBLE);
				mImageViewSelectedImage.setImageBitmap(mFaceBitmap);

				/*
				 * Get photo display size
				 */
				mPhotoWidth = mFaceBitmap.getWidth();
				mPhotoHeight = mFaceBitmap.getHeight();
				startAnimation();

				/*
				 * Locate Face position
				 */
				doLengthyCalc();

			} else {
				isProcessFail = true;
				// finish() does not end this method, so the analytics and ad calls below still run
				// after a failed load.
				finish();
			}

		} else {
			isProcessFail = true;
			finish();
		}

		final Tracker t = ((ApplicationController) getApplication())
				.getTracker();
		t.setScreenName("EyeDetectionScreen");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		if(AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When an ad is ready and detection is over, back shows it and finishes here; while the
		// detection animation shows, back goes on to onBackPressed, which ignores it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mImageViewAnimation.getVisibility() != View.VISIBLE) {
			
			if(AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		} 
					
		return super.onKeyDown(keyCode, event);
	}
	

	private void startAnimation() {
		if (mAnimationDrawable != null) {
			mImageViewAnimation.setVisibility(View.VISIBLE);
			mAnimationDrawable.start();
		}
	}

	private void stopAnimation() {
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
			mImageViewAnimation.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		mImageViewSelectedImage = (ImageView) findViewById(R.id.imageview_selected_image);
		mImageViewAnimation = (ImageView) findViewById(R.id.imageview_animation);
		mAnimationDrawable = (AnimationDrawable) mImageViewAnimation
				.getDrawable();
		transparentLayout = (LinearLayout) findViewById(R.id.layout_for_transparance);
	}

	private void setDisplayPoints(int[] xx, int[] yy, int total, int style) {
		mPX = null;
		mPY = null;

		if (xx != null && yy != null && total > 0) {
			mPX = new int[total];
			mPY = new int[total];
			for (int i = 0; i < total; i++) {
				mPX[i] = xx[i];
				mPY[i] = yy[i];
			}
			calculateObjectPositions();
		} else {
			// No points, from no face or a detector error, means the crop screen opens without eye
			// positions.
			handlerSetPosition.sendEmptyMessage(-1);
		}
	}

	private void calculateObjectPositions() {
		// Only the first two points, the eyes of the first face found, are kept; count faces give
		// count*2 points, so any face yields at least two.
		if (mPX != null && mPY != null && mPX.length >= 2 && mPY.length >= 2) {

			mEyeBean = new EyeBean();

			int eye1X = mPX[0];
			int eye2X = mPX[1];

			int eye1Y = mPY[0];
			int eye2Y = mPY[1];

			mEyeBean.setEye1X(eye1X);
			mEyeBean.setEye1Y(eye1Y);
			mEyeBean.setEye2X(eye2X);
			mEyeBean.setEye2Y(eye2Y);

			if (mPath != null) {
				mEyeBean.setImagePath(mPath);
			}

			// Message 1 makes the handler keep this bean and add the image size before cropping.
			handlerSetPosition.sendEmptyMessage(1);
		} else {
			mEyeBean = new EyeBean();
			if (mPath != null) {
				mEyeBean.setImagePath(mPath);
			}
			handlerSetPosition.sendEmptyMessage(-1);
		}
	}

	public void setFace() {
		// Room for up to MAX_FACES results; entries past the returned count stay null and are not
		// read.
		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
		PointF eyescenter = new PointF();
		int[] fpx = null;
		int[] fpy = null;
		int count = 0;
		try {
			FaceDetector fd = new FaceDetector(mPhotoWidth, mPhotoHeight, MAX_FACES);
			// If the detector throws, count stays 0 and the no-face path follows.
			count = fd.findFaces(mFaceBitmap, faces);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (count > 0) {
			fpx = new int[count * 2];
			fpy = new int[count * 2];

			for (int i = 0; i < count; i++) {

				try {
					faces[i].getMidPoint(eyescenter);
					float eyesdist = faces[i].eyesDistance();

					Log.e("D", "" + eyesdist);
					// Each face gives two points on the horizontal line through its eye midpoint,
					// half the eye distance to either side: midpoint (200, 150) with distance 60
					// gives (170, 150) at index 2i and (230, 150) at 2i+1.
					fpx[i * 2] = (int) (eyescenter.x - eyesdist / 2);
					fpy[i * 2] = (int) eyescenter.y;

					fpx[i * 2 + 1] = (int) (eyescenter.x + eyesdist / 2);
					fpy[i * 2 + 1] = (int) eyescenter.y;

				} catch (Exception e) {
					handlerSetPosition.sendEmptyMessage(-1);
				}
			}

		}
		setDisplayPoints(fpx, fpy, count * 2, 0);
	}

	private void doLengthyCalc() {
		Thread t = new Thread() {

			public void run() {
				try {

					// Gives the worker thread a Looper; loop() is never called, so nothing is
					// dispatched on this thread.
					Looper.prepare();
					// setFace touches no views; every outcome reaches the UI through
					// handlerSetPosition.
					setFace();
				} catch (Exception e) {
					Log.e("DEBUG", "doLengthyCalc(): " + e.toString());
					isProcessFail = true;
					handlerSetPosition.sendEmptyMessage(-1);
				}
			}
		};
		t.start();
	}

	@Override
	protected void onDestroy() {
		uriImage = null;
		stopAnimation();
		if (mFaceBitmap != null) {
			// Frees the bitmap's pixels when the screen ends; it must not be drawn after this.
			mFaceBitmap.recycle();
			mFaceBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Stops the loading animation once face detection is done and opens the
	 * crop screen, with the detected eye positions if there are any.
	 */
	private Handler handlerSetPosition = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread, because the Handler is created while the activity is
			// constructed there, so messages sent from the detection thread may safely touch views
			// here.
			stopAnimation();
			if (msg.what == 1) {
				onEyesFound();
			} else {
				// Any code other than 1 rebuilds the bean with only the image path, dropping eye
				// coordinates.
				mEyeBean = new EyeBean();
				if (mPath != null) {
					mEyeBean.setImagePath(mPath);
				}

				startCropScreen();
			}

			return true;
		}
	});

	private void onEyesFound() {
		mEyeBean.setImageOriginalWidth(mPhotoWidth);
		mEyeBean.setImageOriginalHeight(mPhotoHeight);

		startCropScreen();

	}

	public void startCropScreen() {
		// The crop screen gets an image path only when the URI resolves to one; the bean always
		// carries the image size and the gallery flag.
		String imagePath = BitmapUtil.getRealPathFromURI(this, uriImage);

		Intent myintent = new Intent();
		myintent.setClass(this, CropImage.class);
		if (imagePath != null)
			myintent.putExtra("image-path", imagePath);

		mEyeBean.setImageOriginalWidth(mPhotoWidth);
		mEyeBean.setImageOriginalHeight(mPhotoHeight);
		mEyeBean.setFromGallary(isGallery);

		// Fixed crop aspect ratio of 493 by 136 handed to CropImage.
		myintent.putExtra("AspectX", 493);
		myintent.putExtra("AspectY", 136);
		myintent.putExtra("eye_object", mEyeBean);

		startActivityForResult(myintent, REQUEST_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CROP_IMAGE:
			if (resultCode == RESULT_OK) {
				// Success with a cropped path moves on to OutPutActivity with that path and the
				// same EyeBean; success without a path leaves this screen open, and a cancel
				// finishes it.
				String filePath = data.getExtras().getString(
						"croppedimagepath");
				if (filePath != null) {
					Intent intent = new Intent(EyeDetectionScreen.this,
							OutPutActivity.class);
					intent.putExtra("image-path", filePath);
					intent.putExtra("eye_object", mEyeBean);
					startActivity(intent);
					finish();
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (mAnimationDrawable != null
				&& mImageViewAnimation.getVisibility() == View.VISIBLE) {
			// back is ignored while the detection animation is showing
		} else {
			super.onBackPressed();
		}
	}

}
