/*
 * Checked exception for a bad configuration; the no-argument form sets only the error field, not
 * the exception message.
 */
package com.alvelix.slauncher.android.social;

public class InvalidConfigurationException extends Exception {

	private static final long serialVersionUID = 1;
	String error;

	public InvalidConfigurationException() {
		error = "Invalid configuration exception.";
	}

	public InvalidConfigurationException(String error) {
		super(error);
		this.error = error;
	}
}
