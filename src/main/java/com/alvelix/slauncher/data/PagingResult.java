/*
 * Carries the paging counts returned with a result and converts them to and from JSON objects
 * keyed start, count and total.
 */
package com.alvelix.slauncher.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingResult {
	public int start;
	public int count;
	public int total;

	public PagingResult(){
		this.start = 0;
		this.count = 0;
		this.total = 0;
	}
	/**
	 * An ordinary method, not a constructor: it overwrites all three fields on an existing
	 * instance.
	 */
	public void PagingResultFromValues(int start, int count, int total){
		this.start = start;
		this.count = count;
		this.total = total;
	}

	public static PagingResult createFromJson(JSONObject jsonobject) {
		PagingResult result = new PagingResult();
		result.setFromJson(jsonobject);
		return result;
	}

	/**
	 * Missing keys become 0.
	 */
	public void setFromJson(JSONObject jsonobject) {
		start = jsonobject.optInt("start");
		count = jsonobject.optInt("count");
		total = jsonobject.optInt("total");
	}

	public JSONObject toJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("start", start);
			jo.put("count", count);
			jo.put("total", total);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jo;
	}
}
