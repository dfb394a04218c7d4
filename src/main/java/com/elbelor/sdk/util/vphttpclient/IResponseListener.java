package com.elbelor.sdk.util.vphttpclient;

/**
 * Told on the UI thread how a request ended: with a response, or without one on any failure.
 */
public interface IResponseListener {
	void onComplete(IVPHttpClient client, Response response);

	void onIncomplete(IVPHttpClient client);
}
