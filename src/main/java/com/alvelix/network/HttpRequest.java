package com.alvelix.network;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * What ExecuteHttpRequest sends: the method, the query parameters added to the URL, the headers
 * and the body.
 */
public class HttpRequest {
	String mMethod = "POST";
	final StringNameValueMap mQuery = new StringNameValueMap();
	final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	HttpEntity mBody;

	public void setMethod(String method) {
		mMethod = method;
	}

	public void addQueryParam(String name, String value) {
		mQuery.Add(name, value);
	}

	public void addQueryParams(Map<String, String> params) {
		for (Map.Entry<String, String> e : params.entrySet()) {
			mQuery.Add(e.getKey(), e.getValue());
		}
	}

	public void setHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void setBody(HttpEntity body) {
		mBody = body;
	}
}
