/*
 * Keeps the chosen animal index in the private preferences file "animaleyes"; getFrameIndex gives
 * 0 when none is stored.
 */
package com.km.animaleyes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The index of the chosen animal in AppConstant.ANIMALS, 0 until one is chosen.
 */
public class Prefs {

	private static final String PREFS_NAME = "animaleyes";
	private static final String KEY_FRAME_INDEX = "frame_index";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getFrameIndex(Context context) {
		return getPrefs(context).getInt(KEY_FRAME_INDEX, 0);
	}

	public static void setFrameIndex(Context context, int index) {
		// apply changes the stored value at once and writes it to disk in the background.
		getPrefs(context).edit().putInt(KEY_FRAME_INDEX, index).apply();
	}
}
