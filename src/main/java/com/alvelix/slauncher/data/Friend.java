/*
 * Represents a friend entry parsed from server JSON, with factories for one object or an array of
 * them.
 */
package com.alvelix.slauncher.data;

import com.alvelix.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friend {

	/**
	 * Each status constant is a single bit above the low 16 bits, and no two share a bit.
	 */
	public static final int STATUS_INVITE = 0x00010000;
	public static final int STATUS_UNFRIEND = 0x00020000;
	public static final int STATUS_SENDREQUEST= 0x00040000;
	
	public enum Field{
		id,
		displayname,
		username,
		avatar,
		status,
		friend_mutual,
		game_mutual,
		ngame_played
	}
	
	public int uid;
	public String displayname;
	public String username;
	public String avatar;
	public int status;
	public int friend_mutual;
	public int game_mutual;
	public int ngame_played;
	
	/**
	 * Returns the numeric id as text; uid 42 gives "42".
	 */
	public String getId(){
		return Integer.toString(uid);
	}
	
	@Override
	public String toString() {
		// Joins username, displayname and uid with commas, e.g. "user1,User One,42".
		return username + "," + displayname + "," +uid;
	}
	
	
	public static Friend createFromJson(JSONObject jsonobject) {
		Friend user = new Friend();
		user.setFromJson(jsonobject);
		return user;
	}
	
	/**
	 * Returns null unless obj is a JSONArray; a non-object element's JSONException is rethrown as
	 * a RuntimeException.
	 */
	public static ArrayList<Friend> createArrayFromJson(Object obj) {
		ArrayList<Friend> data = null;
		try {
			if (obj instanceof JSONArray) {
				JSONArray jsonarray = (JSONArray)obj;
				data = new ArrayList<Friend>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					Friend user = new Friend();
					user.setFromJson(jsonobject);
					data.add(user);
				}
			}
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return data;
	}

	public void setFromJson(JSONObject jsonobject){
		String id = jsonobject.optString(Field.id.name());
		// An empty or missing id leaves uid at 0; any other id must be a decimal integer, or
		// parseInt throws NumberFormatException.
		if (Utils.isEmpty(id))
			uid = 0;
		else
			uid = Integer.parseInt(id);
		displayname = jsonobject.optString(Field.displayname.name());
		username = jsonobject.optString(Field.username.name());
		avatar = jsonobject.optString(Field.avatar.name());
		
		friend_mutual = jsonobject.optInt(Field.friend_mutual.name());
		game_mutual = jsonobject.optInt(Field.game_mutual.name());
		status = jsonobject.optInt(Field.status.name());
		ngame_played = jsonobject.optInt(Field.ngame_played.name());
	}
}
