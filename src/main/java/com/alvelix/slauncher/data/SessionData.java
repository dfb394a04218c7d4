/*
 * Holds session details: an app id, a token, a permission list and a JSON user object.
 */
package com.alvelix.slauncher.data;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData {
	public String appId;
	public String token;
	public String[] permissions;
	public JSONObject orgUser;
	
	public SessionData() {
	}

	/**
	 * Requires both "permissions" and "token" keys, or getString throws JSONException. The
	 * permissions string is split on commas, so "a,b" gives two entries; appId and orgUser stay
	 * null.
	 */
	public static SessionData createFromJson(JSONObject jsonobject) throws JSONException {
		SessionData session = new SessionData();
		String permissions = jsonobject.getString("permissions");
		String token = jsonobject.getString("token");
		session.permissions = permissions.split(",");
		session.token = token;
		return session;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(permissions);
		dest.writeString(token);
	}
}
