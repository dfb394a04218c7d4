package com.alvelix.network;

import java.io.Serializable;

/**
 * Saved login: the token holds the user name (or device id, Facebook id, mobile user name), the
 * secret the password, the consumer key the Facebook token or mobile number.
 */
public class Credentials implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userType;
	public int userId;
	private String mOAuthToken;
	private String mOAuthTokenSecret;
	private String mConsumerKey;

	public String getOAuthToken() {
		return mOAuthToken;
	}

	public void setOAuthToken(String token) {
		mOAuthToken = token;
	}

	public String getOAuthTokenSecret() {
		return mOAuthTokenSecret;
	}

	public void setOAuthTokenSecret(String secret) {
		mOAuthTokenSecret = secret;
	}

	public String getConsumerKey() {
		return mConsumerKey;
	}

	public void setConsumerKey(String key) {
		mConsumerKey = key;
	}
}
