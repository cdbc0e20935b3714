/*
 * Drives OutPutActivity through its buttons and reads back the bitmap its ImageView shows. Each
 * test starts from a 100 by 30 blue crop on disk, stored animal index 2 and an activity set up
 * with the crop's path. AsyncTasks run inline, so a save finishes within the click, and the main
 * looper is idled before each read so posted work has run.
 */
package com.km.animaleyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.km.animaleyes.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OutPutActivityTest {

	/**
	 * The colours assertBlend expects from the owl and tiger drawables at the sampled pixel.
	 */
	private static final int OWL = 0xFF7B4FA0, TIGER = 0xFF2E9E4F;

	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * SaveTask writes its files to this folder.
	 */
	private File crop, pictures = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	private ActivityController<OutPutActivity> controller;
	private OutPutActivity activity;

	@Before
	public void start() throws Exception {
		Bitmap blue = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		crop = PhotoToCropTest.write(blue, null);
		// Index 2 is the tiger in AppConstant.ANIMALS.
		Prefs.setFrameIndex(context, 2);
		controller = Robolectric.buildActivity(OutPutActivity.class,
				new Intent().putExtra("image-path", crop.getPath())).setup();
		activity = controller.get();
		// Runs each AsyncTask's background work on the calling thread; it has to be set before any
		// save is clicked.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private Bitmap shown() {
		// Lets posted work, such as onPostExecute and frame changes, run before the view is read.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView view = activity.findViewById(R.id.outputview);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Row row of the strip: the animal drawn at alpha 40(row+1), then the crop at 250 - that. */
	private static void assertBlend(int animal, Bitmap strip, int row) {
		// Rows are 136 pixels high in a 493-wide strip, so this samples x 200 near the middle of
		// the row.
		int pixel = strip.getPixel(200, 136 * row + 60);
		// Row 0 gives a = 40/255 and h = 210/255, so the blue channel expects the animal's blue
		// times 0.157 times 0.176 plus 210; row 5 gives a = 240/255 and h = 10/255.
		float a = 40 * (row + 1) / 255f, h = (250 - 40 * (row + 1)) / 255f;
		int[] shifts = { 16, 8, 0 };
		for (int shift : shifts) {
			float expected = (animal >> shift & 0xFF) * a * (1 - h)
					+ (Color.BLUE >> shift & 0xFF) * h;
			// Allows 9 levels per channel for rounding in the blend.
			assertEquals(expected, pixel >> shift & 0xFF, 9);
		}
	}

	@Test
	public void transitionModeShowsSixBlendSteps() {
		Bitmap strip = shown();
		// Six rows of 493 by 136, 816 high.
		assertEquals(493, strip.getWidth());
		assertEquals(136 * 6, strip.getHeight());
		assertBlend(TIGER, strip, 0);
		assertBlend(TIGER, strip, 5);
	}

	@Test
	public void animatedModeCyclesUntilTransitionMode() {
		// Two clicks leave framePosition at 1, and after 200 ms the shown frame has changed.
		activity.findViewById(R.id.btn_animated).performClick();
		activity.findViewById(R.id.btn_animated).performClick();
		Bitmap first = shown();
		assertEquals(1, activity.framePosition);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(first.getPixel(10, 10) != shown().getPixel(10, 10));

		activity.findViewById(R.id.btn_transition).performClick();
		Bitmap strip = shown();
		assertEquals(136 * 6, strip.getHeight());
		// After transition mode is chosen, the strip stays the same bitmap with no further frame
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertSame(strip, shown());
	}

	@Test
	public void changeAnimalOpensOnStoredIndexAndStoresChoice() {
		activity.findViewById(R.id.button_change_animal).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewPager pager = dialog.findViewById(R.id.pager);
		// The pager opens on the stored index 2.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		dialog.findViewById(R.id.buttonBackgroundDone).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, Prefs.getFrameIndex(context));
		// After the owl is chosen, the strip's last row blends the owl.
		assertBlend(OWL, shown(), 5);
	}

	@Test
	public void helpShowsPageAndCloses() throws Exception {
		activity.findViewById(R.id.button_help).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		WebView page = help.findViewById(R.id.helpWall);
		// The page is the help asset, and opening it checks that the asset exists.
		assertEquals("file:///android_asset/photo.html", shadowOf(page).getLastLoadedUrl());
		help.getAssets().open("photo.html").close();
		help.findViewById(R.id.button_close).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void leavingDeletesCropAndResetsAnimal() {
		// Takes the activity through its full teardown.
		controller.pause().stop().destroy();
		assertFalse(crop.exists());
		assertEquals(0, Prefs.getFrameIndex(context));
	}

	@Test
	public void saveWritesStripImageThenAnimatedGif() throws Exception {
		activity.findViewById(R.id.button_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the JPEG exists yet, so the first file listed is it.
		Bitmap image = BitmapFactory.decodeFile(pictures.listFiles()[0].getPath());
		assertEquals(493, image.getWidth());
		assertEquals(136 * 6, image.getHeight());

		activity.findViewById(R.id.btn_animated).performClick();
		activity.findViewById(R.id.button_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Filtered because the JPEG from the first save is still there.
		File gif = pictures.listFiles((dir, name) -> name.endsWith(".gif"))[0];
		// A GIF file starts with these six ASCII bytes.
		assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));
		assertEquals("saved sucessfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gifThatCannotBeWrittenToastsFailure() throws Exception {
		// The empty pictures folder is deleted so a symbolic link can take its name.
		pictures.delete();
		// No file can be made in /proc, not even by root.
		Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
		activity.findViewById(R.id.btn_animated).performClick();
		activity.findViewById(R.id.button_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The GIF task's empty path reaches the listener as a failure.
		assertEquals("saving failed", ShadowToast.getTextOfLatestToast());
	}
}
