/*
 * Passes verbose messages straight to Android's Log.v under the tag.
 */
package com.elbelor.sdk.util;

import android.util.Log;

public class VPLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
