// Stand-in for the AppsFlyer SDK (com.appsflyer, static API): nothing is sent, the key, currency and
// each tracking call are kept in memory.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {
	public static String appsFlyerKey;
	public static String currencyCode;
	/** One entry per call: {event, value}; sendTracking adds {"install", null}. */
	public static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void sendTracking(Context context) {
		events.add(new String[] { "install", null });
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		events.add(new String[] { event, value });
	}
}
