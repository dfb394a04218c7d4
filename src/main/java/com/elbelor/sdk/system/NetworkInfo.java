package com.elbelor.sdk.system;

/**
 * Facts about the device's network stack.
 */
public class NetworkInfo {
	/** The system's HTTP user agent, or null if it has none. */
	public static String getUserAgentString() {
		return System.getProperty("http.agent");
	}
}
