package com.elbelor.sdk;

import com.elbelor.sdk.util.VPLog;

import android.util.Log;

/**
 * Reports an exception that was caught and not handled otherwise: it is written to the log.
 */
public class VPExceptionHandler {
	public static void report(Throwable e) {
		VPLog.v("VPException", Log.getStackTraceString(e));
	}
}
