// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics): nothing is sent anywhere,
// hits and activity reports are only kept in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {
	/** "start:<activity class>" / "stop:<activity class>", in the order reported. */
	public static final List<String> activityReports = Collections.synchronizedList(new ArrayList<String>());

	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	/** The context is not used, so null is accepted. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** The tracker is named after the XML resource id; the resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker("xml:" + configResId);
	}

	public void reportActivityStart(Activity activity) {
		activityReports.add("start:" + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		activityReports.add("stop:" + activity.getClass().getName());
	}
}
