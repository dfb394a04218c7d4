package com.alvelix.network;

/**
 * Sees every reply of a request before its handler: onProcess may rewrite the raw text, and
 * onSuccess/onFailure run before the handler's callbacks.
 */
public class ResponseFilter {
	public String onProcess(String json, String name) {
		return json;
	}

	public void onSuccess(RequestResult result, String name) {
	}

	public void onFailure(com.alvelix.slauncher.android.lang.Error error, String json, String name) {
	}
}
