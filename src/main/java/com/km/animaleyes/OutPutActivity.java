/*
 * Blends the cropped human-eye image whose path arrives in the intent with an animal-eye drawable
 * picked from AppConstant.ANIMALS by the index kept in Prefs. The human bitmap is scaled to the
 * animal's size, and both are drawn at the origin with opposing alpha values. Transition mode
 * shows six blend steps stacked in one tall bitmap; animated mode has animationHandler show one
 * step every 200 ms. Saving passes either that strip to SaveTask or six frames to saveGifTask.
 * ChooseFramesDialog reports a new animal through onFrameSelected, and onDestroy deletes the
 * cropped file, resets the stored index and recycles the bitmaps.
 */
package com.km.animaleyes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.animaleyes.bean.AppConstant;
import com.km.animaleyes.listener.ImageSavedListner;
import com.km.animaleyes.listener.OnFrameSelectedListener;
import com.km.animaleyes.utils.Prefs;
import com.km.animaleyes.utils.SaveTask;
import com.km.animaleyes.utils.saveGifTask;

import java.io.File;
import java.util.ArrayList;

public class OutPutActivity extends Activity implements OnFrameSelectedListener, ImageSavedListner, ViewTreeObserver.OnGlobalLayoutListener {

	private ImageView outputView, btnTransition, btnAnimated;
	private String imagePath;
	private Bitmap bmpAnimalEye, bmpHumanEye, outputBmp;
	/**
	 * Next blend step shown in animated mode, from 0 to 6.
	 */
	protected int framePosition;
	/**
	 * Not set before initViews reads it, so the screen always opens in transition mode.
	 */
	private boolean isAnimatedMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_out_put);
		Intent intent = getIntent();
		if (intent != null) {
			imagePath = getIntent().getStringExtra("image-path");
		}

		initViews();
		initVars();
		
		final Tracker t = ((ApplicationController) getApplication())
		.getTracker();
		t.setScreenName("OutPutActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if(AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		} 

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// With an ad ready, back shows it and finishes here instead of the default back
			// handling.
			if(AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		} 
					
		return super.onKeyDown(keyCode, event);
	}

	private void initVars() {
		bmpAnimalEye = BitmapFactory.decodeResource(getResources(),
				AppConstant.ANIMALS[Prefs.getFrameIndex(this)]);
		// imagePath must name a decodable image; it is scaled to the animal bitmap's size so both
		// cover the same area when drawn at (0, 0).
		bmpHumanEye = BitmapFactory.decodeFile(imagePath);
		bmpHumanEye = Bitmap.createScaledBitmap(bmpHumanEye,
				bmpAnimalEye.getWidth(), bmpAnimalEye.getHeight(), true);
	}

	private void initViews() {
		outputView = (ImageView) findViewById(R.id.outputview);
		btnTransition = (ImageView) findViewById(R.id.btn_transition);
		btnAnimated = (ImageView) findViewById(R.id.btn_animated);

		if (isAnimatedMode) {
			btnAnimated.setImageResource(R.drawable.toggle_animated_selected);
			btnTransition.setImageResource(R.drawable.toggle_trmode_normal);
		} else {
			btnAnimated.setImageResource(R.drawable.toggle_animated_normal);
			btnTransition.setImageResource(R.drawable.toggle_trmode_selected);
		}
		
		// The first image is set in onGlobalLayout, once the view has been laid out.
		outputView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void onChangeAnimal(View v) {
		new ChooseFramesDialog(this, this);
	}

	public void onSave(View v) {
		if (isAnimatedMode) {
			// Only the GIF save gets this activity a second time, as it also implements
			// ImageSavedListner; SaveTask receives null in that place.
			new saveGifTask(this, this, getGifFrames()).execute();
		} else {
			new SaveTask(this, null, getMorphedPicture()).execute();
		}
	}

	@Override
	public void onFrameSelected(int position) {
		bmpAnimalEye = BitmapFactory.decodeResource(getResources(),
				AppConstant.ANIMALS[position]);
		// Scales the current human bitmap, already sized to the previous animal, to the new
		// animal's size.
		bmpHumanEye = Bitmap.createScaledBitmap(bmpHumanEye,
				bmpAnimalEye.getWidth(), bmpAnimalEye.getHeight(), true);
		Prefs.setFrameIndex(getApplicationContext(), position);
		if (isAnimatedMode) {
			framePosition = 0;
			// Clears any pending frame before restarting from step 0, so only one timer chain
			// runs.
			animationHandler.removeCallbacksAndMessages(null);
			animationHandler.sendEmptyMessage(0);
		} else {
			outputView.setImageBitmap(getMorphedPicture());
		}
	}

	@Override
	protected void onDestroy() {
		// Pending frames are removed first so no draw runs against the bitmaps recycled below.
		animationHandler.removeCallbacksAndMessages(null);
		if (!TextUtils.isEmpty(imagePath)) {
			File file = new File(imagePath);
			// The cropped image at imagePath is deleted when this screen ends.
			file.delete();
		}
		// Resets the stored frame so the next session starts with the first animal.
		Prefs.setFrameIndex(getApplicationContext(), 0);
		recycleImage(bmpAnimalEye);
		recycleImage(bmpHumanEye);
		recycleImage(outputBmp);
		super.onDestroy();
	}

	@Override
	public void imageSaveComplete(String savedpath) {
		if (!TextUtils.isEmpty(savedpath)) {
			Toast.makeText(this, "saved sucessfully", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, "saving failed", Toast.LENGTH_SHORT).show();
		}
	}

	public void onHelp(View v) {
		Intent helpActivity = new Intent(this, Help.class);
		startActivity(helpActivity);
	}

	private Handler animationHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			outputView.setImageBitmap(getFrameByIndex(framePosition));
			// framePosition cycles 0 to 6 and back, seven steps of 200 ms, about 1.4 s per loop;
			// each message posts the next.
			if (framePosition >= 6) {
				framePosition = 0;
			} else {
				framePosition++;
			}
			animationHandler.sendEmptyMessageDelayed(0, 200);
			return false;
		}
	});

	@Override
	public void onGlobalLayout() {
		// Removes itself so the first image is set only once, after layout.
		outputView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		if(isAnimatedMode) {
			animationHandler.sendEmptyMessage(0);
		} else {
			outputView.setImageBitmap(getMorphedPicture());
		}
	}

	

	public void onTransitionMode(View v) {
		isAnimatedMode = false;
		framePosition = 0;
		// Stopping the timer chain keeps a pending frame from replacing the strip set below.
		animationHandler.removeCallbacksAndMessages(null);
		btnAnimated.setImageResource(R.drawable.toggle_animated_normal);
		btnTransition.setImageResource(R.drawable.toggle_trmode_selected);
		outputView.setImageBitmap(getMorphedPicture());
	}

	public void onAnimatedMode(View v) {
		isAnimatedMode = true;
		framePosition = 0;
		animationHandler.removeCallbacksAndMessages(null);
		animationHandler.sendEmptyMessage(0);
		btnAnimated.setImageResource(R.drawable.toggle_animated_selected);
		btnTransition.setImageResource(R.drawable.toggle_trmode_normal);
	}

	private Bitmap getMorphedPicture() {
		if (bmpAnimalEye != null && bmpHumanEye != null) {
			int transparencyAnimal = 0;
			int transparencyMan = 250;
			Paint paint = new Paint();
			// One strip per blend step stacked vertically, six animal heights tall; RGB_565 has no
			// alpha channel, so unpainted pixels start black.
			outputBmp = Bitmap.createBitmap(bmpAnimalEye.getWidth(),
					bmpAnimalEye.getHeight() * 6, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(outputBmp);
			for (int i = 0; i < 6; i++) {
				// Strip i uses animal alpha 40(i+1) and human alpha 250 minus that: i = 0 gives 40
				// and 210, i = 5 gives 240 and 10, so the human eye fades into the animal's going
				// down.
				transparencyAnimal += 40;
				paint.setAlpha(transparencyAnimal);
				canvas.drawBitmap(bmpAnimalEye, 0, bmpAnimalEye.getHeight() * i,
						paint);
				transparencyMan -= 40;
				paint.setAlpha(transparencyMan);
				canvas.drawBitmap(bmpHumanEye, 0, bmpAnimalEye.getHeight() * i,
						paint);
			}
		}
		return outputBmp;
	}

	private ArrayList<Bitmap> getGifFrames() {
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		if (bmpAnimalEye != null && bmpHumanEye != null) {
			int transparencyAnimal = 0;
			int transparencyMan = 250;
			Paint paint = new Paint();
			outputBmp = Bitmap.createBitmap(bmpAnimalEye.getWidth(),
					bmpAnimalEye.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(outputBmp);
			for (int i = 0; i < 6; i++) {
				transparencyAnimal += 40;
				paint.setAlpha(transparencyAnimal);
				// The canvas is not cleared between steps, so each frame is painted over the
				// previous one's pixels.
				canvas.drawBitmap(bmpAnimalEye, 0, 0, paint);
				transparencyMan -= 40;
				paint.setAlpha(transparencyMan);
				canvas.drawBitmap(bmpHumanEye, 0, 0, paint);
				frames.add(Bitmap.createBitmap(outputBmp));
			}
		}
		return frames;
	}

	private Bitmap getFrameByIndex(int position) {

		if (bmpAnimalEye != null && bmpHumanEye != null) {
			int transparencyAnimal = 0;
			int transparencyMan = 250;
			Paint paint = new Paint();
			outputBmp = Bitmap.createBitmap(bmpAnimalEye.getWidth(),
					bmpAnimalEye.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(outputBmp);
			
			// Position 0 to 6 gives animal alpha 40 times position and human alpha 250 minus that:
			// position 2 gives 80 and 170, position 6 gives 240 and 10.
			transparencyAnimal += position * 40;
			paint.setAlpha(transparencyAnimal);
			canvas.drawBitmap(bmpAnimalEye, 0, 0, paint);
			transparencyMan -= position * 40;
			paint.setAlpha(transparencyMan);
			canvas.drawBitmap(bmpHumanEye, 0, 0, paint);

		}

		// If either source bitmap is missing, the last outputBmp, possibly null, is returned
		// unchanged.
		return outputBmp;
	}

	/**
	 * Ignores null; a recycled bitmap must not be drawn afterwards.
	 */
	public void recycleImage(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
			System.gc();
		}
	}

}
