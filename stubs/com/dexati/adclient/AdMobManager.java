package com.dexati.adclient;

import android.app.Application;

/**
 * Stand-in for an ad service, which is not served here: no ad is ever ready, so none is shown.
 */
public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
