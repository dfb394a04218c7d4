/*
 * Holds one comment parsed from a JSON object, with factories for a single object or a whole
 * array.
 */
package com.alvelix.slauncher.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	public String id;
	public String userFrom;
	public String content;
	public int nlike;
	public int ts;
	
	

	/**
	 * The constant names are the JSON keys read by setFromJson; the "from" key fills userFrom.
	 */
	public enum Field{
		id,
		from,
		content,
		nlike,
		ts
	}
	
	public static Comment createFromJson(JSONObject jsonobject) {
		Comment obj = new Comment();
		obj.setFromJson(jsonobject);
		return obj;
	}
	
	/**
	 * Returns null when obj is not a JSONArray and an empty list for an empty array; an element
	 * that is not an object raises a JSONException, rethrown as a RuntimeException.
	 */
	public static ArrayList<Comment> createArrayFromJson(Object obj) {
		ArrayList<Comment> data = null;
		try {
			if (obj instanceof JSONArray) {
				JSONArray jsonarray = (JSONArray)obj;
				data = new ArrayList<Comment>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					Comment comment = new Comment();
					comment.setFromJson(jsonobject);
					data.add(comment);
				}
			}
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return data;
	}

	/**
	 * Missing keys give empty strings and zeros, the defaults of optString and optInt.
	 */
	public void setFromJson(JSONObject jsonobject){
		id = jsonobject.optString(Field.id.name());
		userFrom = jsonobject.optString(Field.from.name());
		content = jsonobject.optString(Field.content.name());
		nlike = jsonobject.optInt(Field.nlike.name());
		ts = jsonobject.optInt(Field.ts.name());
	}
}
