/*
 * Shows a title-less page that renders the bundled photo.html asset in a WebView; onClose just
 * finishes the activity.
 */
package com.km.animaleyes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class Help extends Activity {

	protected static final String TAG = "KM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, where window features are fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);

		WebView mWebView = (WebView) findViewById(R.id.helpWall);
		mWebView.loadUrl("file:///android_asset/photo.html");
	}

	public void onClose(View v) {
		finish();
	}

}
