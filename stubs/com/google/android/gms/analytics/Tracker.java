// Stand-in for the Google Analytics SDK's Tracker (com.google.android.gms.analytics): hits are kept in
// memory (Tracker.hits) instead of being sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Every hit sent by any tracker, oldest first; each carries its tracker id under "tid". */
	public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public final String trackingId;
	public boolean advertisingIdCollection;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", trackingId);
		hits.add(hit);
	}
}
