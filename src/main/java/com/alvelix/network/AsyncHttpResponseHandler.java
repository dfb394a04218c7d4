package com.alvelix.network;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Receives the outcome of one request. Its filters see the reply first (see ExecuteHttpRequest).
 */
public abstract class AsyncHttpResponseHandler {
	final ArrayList<ResponseFilter> mFilters = new ArrayList<ResponseFilter>();
	protected Object mUserData;

	public AsyncHttpResponseHandler() {
	}

	public AsyncHttpResponseHandler(Object userData) {
		mUserData = userData;
	}

	public abstract void onSuccess(RequestResult result, String name);

	public abstract void onFailure(com.alvelix.slauncher.android.lang.Error error, String json, String name);

	/** A handler may serve several requests, so a filter already added is not added again. */
	public void AddFilter(ResponseFilter filter) {
		if (!mFilters.contains(filter)) mFilters.add(filter);
	}

	public void setUserData(Object userData) {
		mUserData = userData;
	}

	/** Splits a=b&c=d and URL-decodes names and values (UTF-8). */
	public static StringNameValueMap splitQuery(String query) throws UnsupportedEncodingException {
		StringNameValueMap map = new StringNameValueMap();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.Add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}
}
