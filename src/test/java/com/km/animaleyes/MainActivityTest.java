package com.km.animaleyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the manifest's launcher as Android would and writes its screen to target/launcher.png. */
	@Test
	public void startsFromLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.km.animaleyes");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(activity.findViewById(R.id.button_gallery).isShown());
	}

	@Test
	public void galleryAndCameraOpenEyeDetection() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.button_gallery).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertOpensEyeDetection(shadow.getNextStartedActivity(), picked, true);

		// From Android 11 a file: URI of an app below 30 goes to the media store, which isn't here.
		activity.getApplicationInfo().targetSdkVersion = 30;
		activity.findViewById(R.id.button_camera).performClick();
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		assertOpensEyeDetection(shadow.getNextStartedActivity(), output, false);

		activity.findViewById(R.id.button_camera).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(null, shadow.getNextStartedActivity());
	}

	private static void assertOpensEyeDetection(Intent intent, Uri data, boolean isGallery) {
		assertEquals(EyeDetectionScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals(data, intent.getData());
		assertEquals(isGallery, intent.getBooleanExtra("isGallery", !isGallery));
	}
}
