package com.alvelix.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters in the order added. A later Add of a name already there is ignored, so what a
 * caller put in first (e.g. the game's own gameServerId) is not replaced by the SDK's default; a null
 * value is sent as an empty one.
 */
public class StringNameValueMap {
	private final LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();

	public void Add(String name, String value) {
		mValues.putIfAbsent(name, value);
	}

	public void Add(String name, int value) {
		mValues.putIfAbsent(name, Integer.toString(value));
	}

	public String Get(String name) {
		return mValues.get(name);
	}

	/** name=value&... URL-encoded as UTF-8. */
	public String getURLEncodeString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mValues.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			String v = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		return sb.toString();
	}

	/** The parameters as a form body encoded in UTF-8. */
	public UrlEncodedFormEntity getValues() throws UnsupportedEncodingException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : mValues.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
		}
		return new UrlEncodedFormEntity(list, "UTF-8");
	}
}
