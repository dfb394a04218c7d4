/*
 * Mutable holder of one app's identifiers, version, keys, server mode and extra parameters, with
 * most fields public and the rest behind plain getters and setters. Its two app id fields back
 * each other up: setAppId copies into the second only while that one is still zero, and getAppId
 * falls back to it when the first is zero.
 */
package com.alvelix.slauncher.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * Per-app settings; partner and refcode are read from the "partner" preferences that
 * AlveLixLauncherClient.savePartnerId writes when the object is built.
 */
public final class AppData {
	private int mAppId;
	private int mAppId2;
	public String mConsumerKey;
	public String mConsumerSecret;
	public String mAppVersion;
	public ServerMode serverMode;
	
	public int mServerId = 0;
	public int mMsgId = 0;
	public int mPartnerId;
	public int mRefcode;
	public int mRoleId;	
	private HashMap<String, String> mExParams;	
	private String mPackageName;
	
	public AppData(Context context) {
	
		SharedPreferences prfs = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
		// The values are stored as strings and parsed here; a missing key gives 0, and a stored
		// value that is not an integer makes parseInt throw NumberFormatException, failing the
		// constructor.
		mPartnerId = Integer.parseInt(prfs.getString("partnerId", "0"));
		mRefcode = Integer.parseInt(prfs.getString("refcode", "0"));
	}
	
	public final String getConsumerKey() {
		return(this.mConsumerKey);
	}

	public final String getConsumerSecret() {
		return(this.mConsumerSecret);
	}	
	
	/**
	 * Example: setAppId(5) then setAppId(0) leaves mAppId at 0 and mAppId2 at 5, so getAppId
	 * returns 5 and writes it back into mAppId.
	 */
	public final void setAppId(int value) {
		this.mAppId = value;
		
		if (this.mAppId2 == 0)
			this.mAppId2 = this.mAppId;
	}
	public final int getAppId() {
		if (this.mAppId == 0)
			this.mAppId = this.mAppId2;
		
		return(this.mAppId);
	}	
	
	public final void setMsgId(int value) {
		this.mMsgId = value;
	}
	public final int getmMsgId() {
		return(this.mMsgId);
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
	 * Keeps the caller's map by reference, so later changes to that map show through getExParams.
	 */
	public final void setExParams(HashMap<String, String> value) {
		this.mExParams = value;
	}
	
	public final ServerMode getServerMode() {
		return(this.serverMode);
	}
	
	public final void setServerId(int value) {
		this.mServerId = value;
	}	
	
	public final void setPackageName(String value) {
		this.mPackageName = value;
	}
	
	public final String getPackageName() {
		return(this.mPackageName);
	}
	
	public final void setRoleId(int value) {
		this.mRoleId = value;
	}
}
