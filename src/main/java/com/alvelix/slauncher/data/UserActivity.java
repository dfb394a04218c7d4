/*
 * Models one activity feed entry and builds it from JSON, singly or from an array, with
 * setFromJson doing the field mapping in both cases. Comments added locally are kept newest first
 * alongside the server's counts.
 */
package com.alvelix.slauncher.data;

import com.alvelix.slauncher.android.lang.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity {
	public static final int ACTIVITY_MESSAGE=1;
	public static final int ACTIVITY_PHOTO=2;
	public static final int ACTIVITY_PLAYGAME=6;
	public String id;
	public String userFrom;
	public String userTo;
	public int type;
	public String content;
	public int nlike;
	public int ts;
	public int ncomment;
	public boolean liked;
	public String attachment;
	public ArrayList<Comment> comments;
	
	public enum Field{
		_id,
		from,
		to,
		type,
		content,
		nlike,
		ts,
		ncomment,
		liked,
		attachment,
	}
	public static UserActivity createFromJson(JSONObject json){
		UserActivity activity=new UserActivity();
		activity.setFromJson(json);
		return activity;
	}
	/**
	 * A String is parsed first; if parsing fails it stays a String, and anything that is not a
	 * JSONArray yields null. A non-object element throws RuntimeException and discards the list.
	 */
	public static ArrayList<UserActivity> createArrayFromJson(Object t){
		if(t instanceof String){
			try {
				t = JsonObject.getJsonObject((String) t);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayList<UserActivity> activities = null;
		if(t instanceof JSONArray){
			JSONArray arr = (JSONArray) t;
			activities = new ArrayList<UserActivity>();
			try {
				for(int pos=0;pos<arr.length();pos++){
					JSONObject jo=arr.getJSONObject(pos);
					UserActivity a=new UserActivity();
					a.setFromJson(jo);
					activities.add(a);
				}	
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return activities;
	}
	/**
	 * The id comes from _id, then activity_id, then id, using the first non-empty one; a null json
	 * leaves every field unchanged.
	 */
	public void setFromJson(JSONObject json){
		if(json != null){
			id=json.optString(Field._id.name());
			if(id.equalsIgnoreCase("")){
				id=json.optString("activity_id");
			}
			if (id.equalsIgnoreCase("")){
				id=json.optString("id");
			}
			userFrom= json.optString(Field.from.name());
			userTo= json.optString(Field.to.name());
			nlike=json.optInt(Field.nlike.name());
			
			// liked is true only for 1 or true in any letter case; a missing key reads as empty
			// text and gives false.
			String tmpval=json.optString(Field.liked.name());
			if(tmpval.equalsIgnoreCase("1") || tmpval.equalsIgnoreCase("true")){
				liked= true;
			}else{
				liked=false;
			}
			ncomment=json.optInt(Field.ncomment.name());
			ts=json.optInt(Field.ts.name());
			type = json.optInt(Field.type.name());
			attachment = json.optString(Field.attachment.name());
			content=json.optString(Field.content.name());
		}
		
	}
	/**
	 * Newest comments go first. ncomment, the server's count, grows by one, so a server count of
	 * 12 becomes 13 after the first addComment on a fresh activity.
	 */
	public int addComment(Comment comment){
		if(comments==null) comments = new ArrayList<Comment>();
		comments.add(0, comment);
		ncomment++; 
		return ncomment;
	}
}
