/*
 * Writes the frames to the same kind of file SaveTask names, with a .gif extension, returning the
 * path, or an empty string on failure.
 */
package com.km.animaleyes.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.km.animaleyes.listener.ImageSavedListner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/** Writes the frames as a looping GIF, 200 ms each like the output screen's animation. */
public class saveGifTask extends SaveTask {

	private ArrayList<Bitmap> mFrames;

	public saveGifTask(Context context, ImageSavedListner listener,
			ArrayList<Bitmap> frames) {
		// doInBackground is overridden, so SaveTask's bitmap is never read.
		super(context, listener, null);
		this.mFrames = frames;
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = newPictureFile(".gif");
		try (OutputStream out = new FileOutputStream(file)) {
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			encoder.start(out);
			// 0 makes the encoder loop the animation forever.
			encoder.setRepeat(0);
			encoder.setDelay(200);
			for (Bitmap frame : mFrames) {
				encoder.addFrame(frame);
			}
			// finish returns false when the encoder fails to write out the GIF.
			return encoder.finish() ? file.getPath() : "";
		} catch (IOException e) {
			return "";
		}
	}
}
