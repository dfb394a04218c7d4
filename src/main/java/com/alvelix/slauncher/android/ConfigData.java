/*
 * Plain mutable holder of the server mode, device id, app version, endpoint URLs, consumer key and
 * secret, and extra parameters; getters return exactly what was last set, with no checks or
 * defaults.
 */
package com.alvelix.slauncher.android;

import java.util.HashMap;

/**
 * Endpoints, keys and version passed to AlveLix.initialize; every field is null until set there.
 */
public final class ConfigData {
	/**
	 * Static and non-final, so one value is shared by every ConfigData and any caller can change
	 * it for all of them.
	 */
	public static int COIN2VND = 1000;
	/**
	 * Public and written directly by AlveLix; getServerMode only reads this same field.
	 */
	public ServerMode serverMode;
	public String deviceId;
	public String mAppVersion;
	
	private HashMap<String, String> mExParams;
	private String mSocialUrl;
	private String mPaymentUrl;
	private String mMessageUrl;
	private String mTrackingUrl;
	
	public String mConsumerKey;
	public String mConsumerSecret; 
	
	public final String getSocialUrl() {
		return(this.mSocialUrl);
	}

	public final void setSocialUrl(String value) {
		this.mSocialUrl = value;
	}
	
	public final String getPaymentUrl() {
		return(this.mPaymentUrl);
	}

	public final void setPaymentUrl(String value) {
		this.mPaymentUrl = value;
	}
	
	public final String getMessageUrl() {
		return(this.mMessageUrl);
	}

	public final void setMessageUrl(String value) {
		this.mMessageUrl = value;
	}
	
	public final String getTrackingUrl() {
		return(this.mTrackingUrl);
	}

	public final void setTrackingUrl(String value) {
		this.mTrackingUrl = value;
	}	
	
	public final String getConsumerKey() {
		return(this.mConsumerKey);
	}

	public final String getConsumerSecret() {
		return(this.mConsumerSecret);
	}	

	public final void setConsumerKey(String value) {
		this.mConsumerKey = value;
	}

	public final void setConsumerSecret(String value) {
		this.mConsumerSecret = value;
	}
	
	public final String getAppVersion() {
		return(this.mAppVersion);
	}
	
	public final void setAppVersion(String value) {
		this.mAppVersion = value;
	}
	
	public final HashMap<String, String> getExParams() {
		return(this.mExParams);
	}	
	
	/**
	 * Stores the map reference itself, so later changes to the caller's map show through
	 * getExParams.
	 */
	public final void setExParams(HashMap<String, String> value) {
		this.mExParams = value;
	}
	
	public final ServerMode getServerMode() {
		return(this.serverMode);
	}
}
