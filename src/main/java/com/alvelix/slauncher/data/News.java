/*
 * Holds one news item parsed from JSON, with factories for a single object or a JSON array.
 */
package com.alvelix.slauncher.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {
	public String id;
	public String title;
	public String summary;
	public String photo;
	public String author;
	public String categories;
	public String game;
	public String content;
	public int ctime;
	
	/**
	 * The constant names double as the JSON keys, so renaming one changes which key setFromJson
	 * reads.
	 */
	public enum Field{
		id,
		title,
		summary,
		photo,
		author,
		categories,
		game,
		content,
		ctime
	}

	public static News createFromJson(JSONObject jsonobject) {
		News news = new News();
		news.setFromJson(jsonobject);
		return news;
	}
	
	/**
	 * Returns null unless obj is a JSONArray, and an empty list for an empty one. An element that
	 * is not an object raises JSONException, rethrown as a RuntimeException.
	 */
	public static ArrayList<News> createArrayFromJson(Object obj) {
		ArrayList<News> data = null;
		try {
			if (obj instanceof JSONArray) {
				JSONArray jsonarray = (JSONArray)obj;
				data = new ArrayList<News>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					News news = new News();
					news.setFromJson(jsonobject);
					data.add(news);
				}
			}
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return data;
	}
	
	/**
	 * Absent keys become empty strings, and ctime becomes 0.
	 */
	public void setFromJson(JSONObject jsonobject){
		id = jsonobject.optString(Field.id.name());
		title = jsonobject.optString(Field.title.name());
		summary = jsonobject.optString(Field.summary.name());
		photo = jsonobject.optString(Field.photo.name());
		
		author = jsonobject.optString(Field.author.name());
		
		categories = jsonobject.optString(Field.categories.name());
		game = jsonobject.optString(Field.game.name());
		content = jsonobject.optString(Field.content.name());
		ctime = jsonobject.optInt(Field.ctime.name());
		
	}
}
