package com.elbelor.sdk.util.vphttpclient;

/**
 * An HTTP client task; listeners get it back with the outcome.
 */
public interface IVPHttpClient {
	Request getRequest();
}
