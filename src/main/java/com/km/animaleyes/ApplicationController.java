package com.km.animaleyes;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/** The application, holding the analytics tracker that the screens report their views to. */
public class ApplicationController extends Application {

	private final Tracker mTracker = new Tracker();

	public Tracker getTracker() {
		return mTracker;
	}
}
