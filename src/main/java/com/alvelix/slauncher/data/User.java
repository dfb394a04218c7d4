/*
 * Holds a user's profile fields and fills them from JSON objects, with a static cache keyed by uid
 * and a static current user. A bit mask records which groups of fields have been set: setId marks
 * FIELD_UID, setCash and a cash value in setUserInfo mark FIELD_CASH, setFromJson marks FIELD_INFO
 * and FIELD_SOCIAL, and setUserInfo marks FIELD_INFO. toJson writes the profile fields back under
 * the same names the Field enum gives setFromJson.
 */
package com.alvelix.slauncher.data;

import com.alvelix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public int uid=0;
	public String username="";
	public String displayname="";
	public String avatar="";
	public String slogan="";
	public String accountType;
	public String location;
	public int dob = 0;
	public int sex;
	public String email="";
	public int cash=0;
	/**
	 * Bit set of FIELD_ flags; the flags are distinct powers of two, so setting one never clears
	 * another.
	 */
	protected int mask=0;
	public static final int FIELD_UID=1;
	public static final int FIELD_CASH=2;
	public static final int FIELD_INFO=4;
	public static final int FIELD_SOCIAL=8;
	public String idcard="";
	public String phone="";
	public String user_token = null;
	public static User mCurUser;
	public static MemoryMap<User> userCache = new MemoryMap<User>();
	public static void putCache(List<User> users){
		if(users != null){
			for(int pos=0;pos<users.size();pos++){
				User user = users.get(pos);
				// Entries are keyed by the uid as a decimal string, the same form getId returns.
				User.userCache.put(Integer.toString(user.uid), user);
			}
			
		}
	}
	public static void putCache(User user){
		if(user != null){
			User.userCache.put(Integer.toString(user.uid), user);
		}
	}
	public static void clearCache(){
		User.userCache.clear();
	}
	public String getId(){
		return Integer.toString(uid);
	}
	public void setId(int id){
		uid=id;
		mask |= FIELD_UID;
	}
	public void setCash(int storage_cash) {
		this.cash = storage_cash;
		this.mask |= FIELD_CASH;
	}
	public int getFieldMask(){
		return mask;
	}
	/**
	 * Ors the given bits in and returns the new mask, e.g. a mask of 1 with status 2 gives 3; bits
	 * can be added this way but not removed.
	 */
	public int setFieldMask(int status){
		return (this.mask |= status);
	}
	public User(){
		
	}
	public static User createFromJson(JSONObject json){
		User user=new User();
		user.setFromJson(json);
		return user;
	}
	
	public static User createFromFriend(Friend friend){
		User user=new User();
		user.uid=friend.uid;
		user.avatar=friend.avatar;
		user.displayname=friend.displayname;
		user.username=friend.username;
		return user;
	}
	
	/**
	 * Returns null when the argument is not a JSONArray, and a non-object element throws a
	 * JSONException that is rethrown as RuntimeException, so one bad element aborts the whole
	 * list.
	 */
	public static ArrayList<User> createArrayFromJson(Object object){

		ArrayList<User> users = null;

		if (object instanceof JSONArray) {
			JSONArray aro = (JSONArray) object;
			users = new ArrayList<User>();
			try {
				for (int pos=0;pos<aro.length();pos++)
				{
					JSONObject jo=aro.getJSONObject(pos);
					User user=new User();
					user.setFromJson(jo);
					users.add(user);
				}	
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		return users;
	}
	
	public enum Field{
		id,
		uid,
		displayname,
		username,
		avatar,
		slogan,
		dob,
		email,
		phone,
		sex,
	}
	
/**
 * Turns fields into their enum names for a JSON list; null selects uid, username, displayname and
 * avatar.
 */
public static JSONArray fieldsToJsonArray(Field [] fields){
		
		JSONArray jsonarray = new JSONArray();
		
		if(fields == null){
			fields = new Field[]{ Field.uid, Field.username , Field.displayname, Field.avatar };
		}
		
		for(Field field : fields){
			jsonarray.put(field.name());
		}
		
		return jsonarray;
		
	}
	/**
	 * Overwrites each profile field, with missing keys reading as 0 or empty text, and falls back
	 * to display_name when displayname is empty. The mask gains FIELD_INFO and FIELD_SOCIAL, so a
	 * mask of 1 becomes 13.
	 */
	public void setFromJson(JSONObject jsobject){

		String ruid = jsobject.optString(Field.uid.name());
		if (ruid != null){
			uid=jsobject.optInt(Field.uid.name());
			displayname=jsobject.optString(Field.displayname.name());
			if(Utils.isEmpty(displayname))
				displayname=jsobject.optString("display_name");
			username=jsobject.optString(Field.username.name());
			avatar=jsobject.optString(Field.avatar.name());
			email=jsobject.optString(Field.email.name());
			phone=jsobject.optString(Field.phone.name());
			dob=jsobject.optInt(Field.dob.name());
			slogan = jsobject.optString(Field.slogan.name());
			mask |=FIELD_INFO | FIELD_SOCIAL;
		}
	}
	/**
	 * Unlike setFromJson, only non-empty values replace current ones, and the name comes from
	 * fullname. A non-numeric cash string makes Integer.parseInt throw NumberFormatException after
	 * the earlier fields are updated but before FIELD_INFO is set.
	 */
	public void setUserInfo(JSONObject jsobject){
		String val="";
		val = jsobject.optString("fullname");
		if(!Utils.isEmpty(val)) displayname = val;

		val = jsobject.optString(Field.email.name());
		if(!Utils.isEmpty(val)) email = val;
		
		val = jsobject.optString(Field.phone.name());
		if(!Utils.isEmpty(val)) phone = val;
		
		val = jsobject.optString("idcard");
		if(!Utils.isEmpty(val)) idcard = val;
		
		val = jsobject.optString("cash");
		if(!Utils.isEmpty(val)){
			cash = Integer.parseInt(val);
			mask |=FIELD_CASH;
		}
		mask |= FIELD_INFO;
	}
	/**
	 * Sex, cash, idcard, location, accountType and the mask are not written.
	 */
	public JSONObject toJson(){
		JSONObject jso = new JSONObject();
		try{
			jso.put(Field.uid.name(),uid);
			jso.put(Field.username.name(),username);
			jso.put(Field.displayname.name(),displayname);
			jso.put(Field.avatar.name(), avatar);
			jso.put(Field.slogan.name(), slogan);
			jso.put(Field.email.name(), email);
			jso.put(Field.phone.name(), phone);
			jso.put(Field.dob.name(), dob);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return jso;
	}
	public String toString(){
		return String.format(Locale.US,"uid:%d, username:%s, displayname:%s, email:%s, phone:%s, avatar:%s, slogan:%s",
				uid, username, displayname, email, phone, avatar, slogan);
	}
}
