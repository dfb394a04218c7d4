/*
 * Checked exception carrying an integer error id; the no-argument constructor leaves the id at 0.
 */
package com.alvelix.slauncher.android.social;

public class InvalidParameterException extends Exception {
	
	private static final long serialVersionUID = 1L;
	int errorId;

	public InvalidParameterException() {
	}

	public InvalidParameterException(int errorId) {
		this.errorId = errorId;
	}

	public int getErrorId() {
		return errorId;
	}
}
