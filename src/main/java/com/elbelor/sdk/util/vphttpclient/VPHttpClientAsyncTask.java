/*
 * Runs one GET or POST request through HttpURLConnection on an AsyncTask background thread and
 * passes the result to an IResponseListener on the main thread. The static factories and the
 * instance requestAsync methods each build a Request, keep the listener and start the task.
 * processRequest builds the final URL, sends the headers and body, and fills a Response with the
 * status, headers, body, content type and charset. doInBackground turns any exception into a null
 * response, and onPostExecute maps null to onIncomplete and anything else to onComplete.
 */
package com.elbelor.sdk.util.vphttpclient;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.system.NetworkInfo;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class VPHttpClientAsyncTask extends AsyncTask<Request, Integer, Response> implements IVPHttpClient {
	private static final String TAG = "VPHttpClient";

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	/**
	 * Set only by processRequest on the background thread, so getRequest returns null until that
	 * has started.
	 */
	private Request request;
	/**
	 * Charset used to turn the POST body string into bytes.
	 */
	private String encoding = "UTF-8";
	private IResponseListener responseListener = null;
	
	public void destroy() {
		VPLog.v(TAG, "| destroy() ");
	}
	
	/**
	 * Each call makes a new task, because an AsyncTask instance can be executed only once.
	 */
	public static VPHttpClientAsyncTask RequestAsync(Request request, IResponseListener responseListener) {
		VPHttpClientAsyncTask client = new VPHttpClientAsyncTask();
		
		client.requestAsync(request, responseListener);
		
		return client;
	}
	
	public static VPHttpClientAsyncTask RequestAsync(String method, String url, Map<String, String> params, Map<String, String> headers, final IResponseListener responseListener) {
		VPHttpClientAsyncTask client = new VPHttpClientAsyncTask();
		
		client.requestAsync(method, url, params, headers, responseListener);
		
		return client;
	}
	
	public static VPHttpClientAsyncTask GetAsync(String url, Map<String, String> params, Map<String, String> headers, final IResponseListener responseListener) {
		return RequestAsync(METHOD_GET, url, params, headers, responseListener);
	}
	
	public static VPHttpClientAsyncTask PostAsync(String url, Map<String, String> params, Map<String, String> headers, final IResponseListener responseListener) {
		return RequestAsync(METHOD_POST, url, params, headers, responseListener);
	}
	
	@Override
	public Request getRequest() {
		return request;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void requestAsync(Request request, IResponseListener responseListener) {
		VPLog.v(TAG, "requestAsync");
		VPLog.v(TAG, request.toString());
		
		this.responseListener = responseListener;

		VPLog.v(TAG, "SDK_INT : " + android.os.Build.VERSION.SDK_INT);
		
		// From Honeycomb on, the thread pool executor lets several requests run in parallel; older
		// versions fall back to plain execute.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			VPLog.v(TAG, "SDK_INT : " + android.os.Build.VERSION.SDK_INT);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		} else {
			execute(request);
		}
	}

	public void requestAsync(String method, String url,
			Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
		Request request = new Request(method, url, params, headers);
		requestAsync(request, responseListener);
	}

	public void getAsync(String url, Map<String, String> params,
			Map<String, String> headers, IResponseListener responseListener) {
		requestAsync(METHOD_GET, url, params, headers, responseListener);
	}

	public void postAsync(String url, Map<String, String> params,
			Map<String, String> headers, IResponseListener responseListener) {
		requestAsync(METHOD_POST, url, params, headers, responseListener);
	}
	
	/**
	 * Returns null if no request is given or the method is neither GET nor POST; I/O errors are
	 * rethrown as RuntimeException.
	 */
	public Response processRequest(Request... requests ) {
		Response response = null;
		
		if (requests.length <= 0)
			return response;

		request = requests[0];

		if (request.method == null || (!request.method.equals(METHOD_GET) && !request.method.equals(METHOD_POST)) ) 
			return response;
		
		try {
			String body = request.getParamString();
			String targetURL = request.url;
			
			if (request.method.equals(METHOD_GET) && body.length() > 0) {
				if (targetURL.endsWith("?")) {
					targetURL += body;
					VPLog.v(TAG, "Adding Body with ''");
				} else if (targetURL.contains("?")) {
					targetURL += "&" + body;
					VPLog.v(TAG, "Adding Body with '&'");
				} else {
					targetURL += "?" + body;
					VPLog.v(TAG, "Adding Body with '?'");
				}
			}
			
			VPLog.v(TAG, request.method + " " + targetURL);
			
			URL url = new URL(targetURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting and each read give up after 5000 ms, which ends in an IOException.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod(request.method);
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			
			// The User-Agent is set before the custom headers, so a "User-Agent" entry in
			// request.headers replaces it.
			if (NetworkInfo.getUserAgentString() != null) {
				conn.setRequestProperty("User-Agent", NetworkInfo.getUserAgentString());
				VPLog.v(TAG, "set User-Agent : " + conn.getRequestProperty("User-Agent"));
			}

			if (request.headers != null) {
				for (String key : request.headers.keySet()) {
					String val = request.headers.get(key);
					conn.setRequestProperty(key, val);
				}
			}

			// Output must be enabled before getOutputStream is called; the form Content-Type is
			// set after the custom headers, so it replaces any Content-Type given there.
			if (request.method.equals(METHOD_POST)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}

			if (request.method.equals(METHOD_POST)) {
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(encoding));
				os.flush();
				os.close();
			}

			response = new Response();
			// For a GET this is the call that sends the request and reads the status line.
			response.code = conn.getResponseCode();
			response.message = conn.getResponseMessage();
			response.headers = conn.getHeaderFields();


			VPLog.v(TAG, "response " + response.code);
			// get body
			if (response.code >= 200 && response.code < 300)
			{
				// A 2xx response is read from the input stream and any other code from the error
				// stream; either is decompressed when the Content-Encoding is gzip.
				if (StringUtils.isSame(conn.getContentEncoding(), "gzip")) {
					response.loadBody(new GZIPInputStream(conn.getInputStream()));
				} else {
					response.loadBody(conn.getInputStream());
				}
			}
			else
			{
				if (StringUtils.isSame(conn.getContentEncoding(), "gzip")) {
					response.loadBody(new GZIPInputStream(conn.getErrorStream()));
				} else {
					response.loadBody(conn.getErrorStream());
				}
			}
			// HttpURLConnection gives -1 here when the length is not known.
			response.contentLength = conn.getContentLength();
			if (conn.getContentType() == null) {
				response.contentType = conn.getContentType();
			} else {
				// Example: "text/html; charset=UTF-8" splits into "text/html" and "charset=UTF-8",
				// so contentType becomes "text/html", and splitting the lowercased part on
				// "charset *=" gives encoding "utf-8". A type with no ";" is kept whole and
				// encoding is left as it was.
				String[] types = conn.getContentType().split("; *");
				if (types.length > 1) {
					response.contentType = types[0];
	
					for (String part : types) {
						String[] tmp = part.toLowerCase().split("charset *=");
						if (tmp.length == 2) {
							response.encoding = tmp[1].trim();
							break;
						}
					}
				} else {
					response.contentType = conn.getContentType();
				}
			}

			VPLog.v(TAG, response.code + " " +response.message);
		} catch (MalformedURLException e) {
			// Wrapped as an unchecked exception so that it reaches the catch in doInBackground.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		return response;
	}
	
	@Override
	protected Response doInBackground(Request... requests) {
		Response response = null;
		
		// Every exception is reported and then dropped, so the listener gets onIncomplete rather
		// than seeing an error.
		try {
			response = processRequest(requests);
		} catch (Exception e) {
			VPExceptionHandler.report(e);
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		// Runs on the main thread. Any non-null response goes to onComplete, including 4xx and 5xx
		// codes, so the listener has to check response.code itself.
		if (response == null) {
			VPLog.v(TAG, "| onPostExecute response == null ");
			
			if (responseListener != null) {
				VPLog.v(TAG, "| onPostExecute responseListener.onIncomplete");
				responseListener.onIncomplete(this);
			}
		} else {
			VPLog.v(TAG, "| onPostExecute response != null ");
			
			if (responseListener != null) {
				VPLog.v(TAG, "| onPostExecute responseListener.onComplete");
				responseListener.onComplete(this, response);
			}
		}
		
		super.onPostExecute(response);
	}
}
