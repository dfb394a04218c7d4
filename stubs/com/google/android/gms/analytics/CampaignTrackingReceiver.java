// Stand-in for the Google Analytics SDK's CampaignTrackingReceiver (com.google.android.gms.analytics):
// keeps each referrer it is given in memory; it sets no result, so a hand-made instance can be called.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	/** The "referrer" extra of every intent received, oldest first (null when absent). */
	public static final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void onReceive(Context context, Intent intent) {
		referrers.add(intent.getStringExtra("referrer"));
	}
}
