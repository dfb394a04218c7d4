// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
