// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here. Besides the
// SDK's logging switch, this holds the local identity a session opens for and what the Graph stand-in
// was sent. The host or a test sets these fields; requests are answered from them.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Settings {
	/** The local identity ("me"). A null city/country leaves "location" out. */
	public static String userId = "100000000000001";
	public static String userName = "Local Player";
	public static String userUsername = "local.player";
	public static String userGender = "male";
	public static String userTokenForBusiness = "tfb-100000000000001";
	public static String userCity = null;
	public static String userCountry = null;
	/** The identity's friends, id -> name, in the order the friend picker lists them. */
	public static final Map<String, String> friends = new LinkedHashMap<String, String>();
	/** Session.getApplicationId(); when null, the manifest's meta-data com.facebook.sdk.ApplicationId. */
	public static String applicationId = null;

	/** App requests by id: those sent through the requests dialog, and any a test puts here. */
	public static final Map<String, JSONObject> appRequests = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** Uploaded photos: the request parameters ("picture" Bitmap, "message") plus the new "id". */
	public static final List<Bundle> uploadedPhotos = Collections.synchronizedList(new ArrayList<Bundle>());
	public static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	static {
		friends.put("100000000000002", "Friend One");
		friends.put("100000000000003", "Friend Two");
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}
