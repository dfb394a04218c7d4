// Stand-in for the AdFlex tracking SDK's InstallationReceiver (vn.adflex.tracking.android): keeps each
// intent it is given in memory; it sets no result, so a hand-made instance can be called.
package vn.adflex.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallationReceiver extends BroadcastReceiver {
	/** Every intent received, oldest first. */
	public static final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());

	@Override
	public void onReceive(Context context, Intent intent) {
		received.add(intent);
	}
}
