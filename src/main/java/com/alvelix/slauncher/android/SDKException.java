/*
 * Checked exception for SDK failures, declared by Regional's portal and profile calls and the
 * Platform methods that forward them.
 */
package com.alvelix.slauncher.android;

public class SDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}

	public SDKException(String message) {
		super(message);
	}

	public SDKException(Throwable cause) {
		super(cause);
	}

}
