/*
 * Describes the page a request asks for, defaulting to start 0 and count 10, and writes itself as
 * a JSON object with start and count keys.
 */
package com.alvelix.slauncher.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingOption {
	public int start;
	public int count;
	public PagingOption(){
		this.start = 0;
		this.count = 10;
	}
	public PagingOption(int start, int count){
		this.start = start;
		this.count = count;
  }

	public JSONObject toJsonObject() {
		JSONObject jo = new JSONObject();

		try {
			jo.put("start", start);
			jo.put("count", count);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jo;
	}
}
