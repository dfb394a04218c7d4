/*
 * Holds one notification parsed from JSON, built in bulk from an array by createArrayFromJson.
 */
package com.alvelix.slauncher.data;

import com.alvelix.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessage {
	public int id;
	public Date beginTime;
	public Date endTime;
	public String title;
	public String message;
	public String link;
	public String game;
	public int type;
	
	/**
	 * Returns null unless obj is a JSONArray; a non-object element's JSONException is rethrown as
	 * a RuntimeException.
	 */
	public static ArrayList<NotifyMessage> createArrayFromJson(Object obj) {
		ArrayList<NotifyMessage> data = null;
		try {
			if (obj instanceof JSONArray) {
				JSONArray jsonarray = (JSONArray)obj;
				data = new ArrayList<NotifyMessage>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					NotifyMessage message = new NotifyMessage();
					message.setFromJson(jsonobject);
					data.add(message);
				}
			}
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return data;
	}
	
	/**
	 * The message text comes from the "content" key. The "ts" key is read as a long, or 0 when
	 * absent, and converted to beginTime by Utils.getDateFromTs; endTime is left unchanged.
	 */
	public void setFromJson(JSONObject jsonobject){
		id = jsonobject.optInt("id");
		title = jsonobject.optString("title");
		message = jsonobject.optString("content");
		link = jsonobject.optString("link");
		game = jsonobject.optString("game");
		type = jsonobject.optInt("type");
		long ts = jsonobject.optLong("ts");
		beginTime = Utils.getDateFromTs(ts);
		
	}
}
