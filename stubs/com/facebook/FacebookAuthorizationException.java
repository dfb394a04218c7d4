// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
