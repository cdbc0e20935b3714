package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for an analytics service's tracker, which is not served here: it logs each hit it is
 * sent, with the screen name set last.
 */
public class Tracker {

	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", mScreenName + " " + params);
	}
}
