package com.alvelix.network;

import org.json.JSONObject;

/**
 * One server reply: code 1 means success, message may be null. ExecuteHttpRequest never hands
 * over a null values object; it is the reply's "values" object, or the whole reply when absent.
 */
public class RequestResult {
	public int code;
	public String message;
	public JSONObject values;
}
