/*
 * Fills the inherited user profile fields from either a Facebook Graph user or a JSON object.
 */
package com.alvelix.slauncher.data;

import com.facebook.model.GraphLocation;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class FacebookUser extends User {
	public String Id;
	/**
	 * A null user clears the id and names and returns false, leaving location and sex untouched.
	 * Otherwise the fields are copied and true is returned; location changes only when the Graph
	 * user has one, as "city,country".
	 */
	public boolean update(GraphUser value){
		boolean ret = false;
		if (value == null) {
			Id = null;
			username = null;
			displayname = null;
		} else {
			Id = value.getId();
			username = value.getUsername();
			displayname = value.getName();
			GraphLocation location = value.getLocation();
			if (location != null) {
				this.location = location.getCity() +"," + location.getCountry();
			}
			// sex is 0 only for gender "male"; any other or missing value gives 1.
			if ("male".equals(value.getProperty("gender"))) {
				sex = 0;
			} else {
				sex = 1;
			}
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void setFromJson(JSONObject jsonobject) {
		Id =  jsonobject.optString("id");
		username =  jsonobject.optString("userName");
		displayname =  jsonobject.optString("name");

		user_token = jsonobject.optString("token_for_business");
		
	}
}
