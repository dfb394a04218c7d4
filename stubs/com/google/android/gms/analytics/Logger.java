// Stand-in for the Google Analytics SDK's Logger (com.google.android.gms.analytics): keeps the level only.
package com.google.android.gms.analytics;

public class Logger {
	public int logLevel;

	public void setLogLevel(int level) {
		logLevel = level;
	}
}
