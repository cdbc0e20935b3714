/*
 * Follows a photo from the launcher screen through EyeDetectionScreen to CropImage and on to
 * OutPutActivity, then checks CropImage's save and cancel. write puts a bitmap in a file as PNG,
 * detect starts detection on a file, and crop starts CropImage on a photo whose eye area is known.
 * Activities' started intents and results are read through Robolectric shadows rather than by
 * running the next screen.
 */
package com.km.animaleyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.km.animaleyes.bean.EyeBean;
import com.km.animaleyes.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The start, eye detection and crop jobs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToCropTest {

	/**
	 * With a null path a temporary file is made; otherwise the path is taken as given, relative to
	 * the working folder.
	 */
	static File write(Bitmap bitmap, String path) throws Exception {
		File file = path == null ? File.createTempFile("photo", ".png") : new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Starts the manifest's launcher as Android would and writes its screen to target/launcher.png. */
	@Test
	public void launcherOpensEyeDetectionWithGalleryOrCameraPhoto() throws Exception {
		// The launch intent comes from the package manager, so the test starts whatever the
		// manifest names as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.km.animaleyes");
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent()
				.getClassName()).asSubclass(Activity.class), launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Renders the whole window at its laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		write(bitmap, "target/launcher.png");

		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.button_gallery).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// MainActivity passes the picked URI through without reading it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertOpensDetection(shadow.getNextStartedActivity(), picked, true);

		// From Android 11 a file: URI of an app below 30 goes to the media store, which isn't here.
		activity.getApplicationInfo().targetSdkVersion = 30;
		activity.findViewById(R.id.button_camera).performClick();
		Intent capture = shadow.getNextStartedActivity();
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera output is a file: URI in the app's external files folder.
		assertEquals("file", output.getScheme());
		// No data comes back, as from a camera, since MainActivity rebuilds the URI.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		assertOpensDetection(shadow.getNextStartedActivity(), output, false);
	}

	private static void assertOpensDetection(Intent intent, Uri data, boolean isGallery) {
		assertEquals(EyeDetectionScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals(data, intent.getData());
		// The default is the opposite of the expected value, so a missing extra fails.
		assertEquals(isGallery, intent.getBooleanExtra("isGallery", !isGallery));
	}

	private static EyeDetectionScreen detect(File file, boolean isGallery) {
		// Both sources get a file: URI, which the content resolver can open for the gallery path
		// too.
		Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("isGallery", isGallery);
		return Robolectric.buildActivity(EyeDetectionScreen.class, intent).setup().get();
	}

	@Test
	public void detectionOpensCropAndCropOpensOutput() throws Exception {
		for (boolean isGallery : new boolean[] { false, true }) {
			// A blank 320 by 240 photo holds no face, so no eyes are reported.
			File photo = write(Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565), null);
			EyeDetectionScreen activity = detect(photo, isGallery);
			Intent crop = null;
			// Detection runs on its own thread and answers through the main looper.
			for (int i = 0; i < 500 && crop == null; i++, Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
				crop = shadowOf(activity).getNextStartedActivity();
			}
			assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
			// The crop aspect is 493:136, the strip row size OutPutActivityTest checks.
			assertEquals(493, crop.getIntExtra("AspectX", 0));
			assertEquals(136, crop.getIntExtra("AspectY", 0));
			assertEquals(photo.getPath(), crop.getStringExtra("image-path"));
			EyeBean bean = (EyeBean) crop.getSerializableExtra("eye_object");
			assertEquals(320, bean.getImageOriginalWidth());
			// eye2X 0 tells CropImage that no eyes were found.
			assertEquals(0, bean.getEye2X());

			// The cropped path is handed on as "image-path", and detection finishes.
			shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("croppedimagepath", "/crop.png"));
			Intent output = shadowOf(activity).getNextStartedActivity();
			assertEquals(OutPutActivity.class.getName(), output.getComponent().getClassName());
			assertEquals("/crop.png", output.getStringExtra("image-path"));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void undecodablePhotoClosesDetection() throws Exception {
		// An empty file cannot be decoded, so detection finishes at once.
		assertTrue(detect(File.createTempFile("photo", ".jpg"), false).isFinishing());
	}

	private static CropImage crop() throws Exception {
		// Blue, with red from x 100 to 300 and y 120 to 180, where the eyes are.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(photo);
		// Only the clipped rectangle is painted red.
		canvas.clipRect(100, 120, 300, 180);
		canvas.drawColor(Color.RED);
		// Found on the photo decoded at twice this size: eyes at (150, 150) and (250, 150) here.
		EyeBean bean = new EyeBean();
		bean.setImageOriginalWidth(800);
		bean.setImageOriginalHeight(600);
		bean.setEye1X(300);
		bean.setEye1Y(300);
		bean.setEye2X(500);
		bean.setEye2Y(300);
		// A 493 by 136 aspect with eyes 100 apart gives a frame 200 by about 55.2.
		Intent intent = new Intent().putExtra("AspectX", 493).putExtra("AspectY", 136)
				.putExtra("image-path", write(photo, null).getPath()).putExtra("eye_object", bean);
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	@Test
	public void cropSaveWritesTheFramedEyes() throws Exception {
		CropImage activity = crop();
		activity.findViewById(R.id.button_save).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Bitmap crop = BitmapFactory.decodeFile(
				shadow.getResultIntent().getStringExtra("croppedimagepath"));
		// Twice the eye distance wide, at 493:136, centred between the eyes.
		assertEquals(200, crop.getWidth());
		// 200 / 3.625 is about 55.2, rounded to 55; the frame runs x 100 to 300 and y 122 to 177.
		assertEquals(55, crop.getHeight());
		// (0, 0) is photo pixel (100, 122) and (199, 54) is (299, 176), both inside the red band.
		assertEquals(Color.RED, crop.getPixel(0, 0));
		assertEquals(Color.RED, crop.getPixel(199, 54));
	}

	@Test
	public void cropCancelReturnsCanceled() throws Exception {
		CropImage activity = crop();
		activity.findViewById(R.id.button_cancel).performClick();
		// Cancel finishes with RESULT_CANCELED and writes nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
