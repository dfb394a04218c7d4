package com.alvelix.slauncher.android;

import android.app.Activity;

/**
 * Object exposed to the pages of the web views as the JavaScript bridge "Android".
 */
public class WebAppInterface {
	Activity mActivity;

	public WebAppInterface(Activity activity) {
		mActivity = activity;
	}
}
