/*
 * Performs one blocking HttpURLConnection round trip. Query parameters are appended to the URL,
 * the headers are set, and any body is written. A status under 400 goes to deliver, which chains
 * the filters' onProcess and parses the JSON. Every other outcome goes to fail. On each path the
 * filters' callbacks run before the handler's, so both see one result per request.
 */
package com.alvelix.network;

import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request and reports to the handler, on the thread that runs it. The reply text goes
 * through each filter's onProcess, then is parsed as {"code":..,"message":..,...}. On success each
 * filter's onSuccess runs before the handler's (the filter stores the session the handler reads);
 * on failure the same order holds for onFailure.
 */
public class ExecuteHttpRequest implements Runnable {
	private final String mUrl;
	private final String mName;
	private final HttpRequest mRequest;
	private final AsyncHttpResponseHandler mHandler;

	public ExecuteHttpRequest(String url, String name, HttpRequest request, AsyncHttpResponseHandler handler) {
		mUrl = url;
		mName = name;
		mRequest = request;
		mHandler = handler;
	}

	@Override
	public void run() {
		String body = "";
		com.alvelix.slauncher.android.lang.Error error;
		try {
			String query = mRequest.mQuery.getURLEncodeString();
			String url = query.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(mRequest.mMethod);
			for (Map.Entry<String, String> h : mRequest.mHeaders.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (mRequest.mBody != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				mRequest.mBody.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			// Redirect codes under 400 count as a reply. getErrorStream may return null, which
			// read turns into "".
			boolean ok = status < 400;
			body = read(ok ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			if (ok) {
				deliver(body);
				return;
			}
			// The error body is still handed to fail as the json argument.
			error = new com.alvelix.slauncher.android.lang.Error(ErrorMap.SERVER_ERROR.getCode(), "HTTP " + status);
		} catch (IOException ex) {
			// UnsupportedEncodingException is an IOException, so a query encoding failure also
			// lands here. body stays "" when the failure comes before the read.
			error = new com.alvelix.slauncher.android.lang.Error(ErrorMap.NETWORK_UNAVAILABLE, ex);
		}
		fail(error, body);
	}

	private void deliver(String body) {
		String json = body;
		// The filters form a chain in which each receives the previous filter's output.
		for (ResponseFilter f : mHandler.mFilters) {
			json = f.onProcess(json, mName);
		}
		// A filter returning null or "" turns the reply into a RESULT_EMPTY failure. fail gets the
		// original body, not the filtered text.
		if (json == null || json.length() == 0) {
			fail(new com.alvelix.slauncher.android.lang.Error(ErrorMap.RESULT_EMPTY), body);
			return;
		}
		RequestResult result = new RequestResult();
		try {
			JSONObject reply = new JSONObject(json);
			// A missing or non-integer "code" throws JSONException and becomes PARSE_ERROR.
			result.code = reply.getInt("code");
			result.message = reply.optString("message", null);
			result.values = reply.optJSONObject("values");
			if (result.values == null) result.values = reply;
		} catch (JSONException ex) {
			fail(new com.alvelix.slauncher.android.lang.Error(ErrorMap.PARSE_ERROR, ex), body);
			return;
		}
		for (ResponseFilter f : mHandler.mFilters) {
			f.onSuccess(result, mName);
		}
		mHandler.onSuccess(result, mName);
	}

	private void fail(com.alvelix.slauncher.android.lang.Error error, String body) {
		for (ResponseFilter f : mHandler.mFilters) {
			f.onFailure(error, body, mName);
		}
		mHandler.onFailure(error, body, mName);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		IOUtils.copy(in, buf);
		in.close();
		// Decodes as UTF-8 whatever charset the server declares.
		return buf.toString("UTF-8");
	}
}
