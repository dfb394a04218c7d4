// Stand-in for the AdFlex tracking SDK (vn.adflex.tracking.android): nothing is sent, each track() is
// kept in memory with the ApId set at that time.
package vn.adflex.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdFlexTracker {
	/** The ApId of every track() call, oldest first. */
	public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

	private static AdFlexTracker sInstance;
	private String mApId;

	/** The context is not used. */
	public static synchronized AdFlexTracker getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AdFlexTracker();
		return sInstance;
	}

	public void setApId(String apId) {
		mApId = apId;
	}

	public void track() {
		tracked.add(mApId);
	}
}
