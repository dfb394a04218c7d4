package com.elbelor.sdk.util;

public class StringUtils {
	/** True when both are null or both hold the same text. */
	public static boolean isSame(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
