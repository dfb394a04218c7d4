package com.elbelor.sdk.util.vphttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET or POST request: its params go into the URL for GET and into the body for POST.
 */
public class Request {
	public String method;
	public String url;
	public Map<String, String> params;
	public Map<String, String> headers;

	public Request(String method, String url, Map<String, String> params, Map<String, String> headers) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.headers = headers;
	}

	/** The params as name=value&... URL-encoded in UTF-8; "" when there are none. */
	public String getParamString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				String v = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return method + " " + url + " " + params;
	}
}
