/*
 * Shows the payment web page in a WebView with JavaScript enabled. onCreateView appends the
 * payment session, app id and server id to homeUrl when both the user and the app data exist, then
 * loads the page. A JavaScript bridge named "Android" is attached first. SgameViewClient
 * re-attaches it for each navigation that matches homeUrl's host and scheme, and removes it for
 * any other. Messages posted to the static handler are passed on to AlveLixHandler.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.network.PaymentApi;
import com.alvelix.slauncher.data.User;

public class AtmPayFragment extends Fragment {
	Activity		mCurActivity;
	/**
	 * Static, so all instances share it; each onCreate replaces it.
	 */
	static Handler	mHandler;
	WebView mWebView; 
	String homeUrl = "https://m-pay.example/mobile/atmpay.aspx";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCurActivity = getActivity();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Simple handler for the most common messages
				AlveLixHandler.handleMessage(getActivity(), msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_webview, container, false);

		// setup webView
		mWebView = (WebView)frame.findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		final User user = Connection.getCurrentUser();
		final AppData appData = Connection.getAppData();

		mWebView.addJavascriptInterface(new com.alvelix.slauncher.android.WebAppInterface(mCurActivity), "Android");
		// The bridge is offered to pages of the payment host only
		String params = "";
		// Without a user or app data, the page loads with no query string.
		if(user != null && appData != null)
		{
			
			PaymentApi api = Connection.getPaymentApi();
	    	// For example, session "abc", app 5 and server 2 give
	    	// "?session=abc&gameId=5&gameServerId=2".
	    	params = String.format("?session=%s&gameId=%d&gameServerId=%d", api.getSessionId(),appData.getAppId(), appData.mServerId);
	    	
		}
		
		
		
		mWebView.loadUrl(homeUrl + params);

		// Keep links and redirects inside the WebView instead of a browser
		mWebView.setWebViewClient(new SgameViewClient());
		return frame;
	}

	

	

	private class SgameViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			final String host = uri.getHost();

			if (isHomeHost(uri, host)) {
				view.addJavascriptInterface(new com.alvelix.slauncher.android.WebAppInterface(mCurActivity), "Android");
			} else {
				view.removeJavascriptInterface("Android");
			}
			view.loadUrl(url);
			return true;
		}

		/**
		 * Both parts must match homeUrl: the host, compared case-insensitively, and the scheme. So
		 * the same host over plain http gives false, and a url with no host also gives false.
		 */
		private boolean isHomeHost(Uri uri, String host) {
			Uri home = Uri.parse(homeUrl);
			return host != null && host.equalsIgnoreCase(home.getHost())
					&& home.getScheme() != null && home.getScheme().equalsIgnoreCase(uri.getScheme());
		}
	}
}
