/*
 * Shows a portal page in a WebView with JavaScript enabled and a WebAppInterface exposed to page
 * scripts as "Android". Links to the home URL's host stay in the view; all others are handed to an
 * external viewer through ACTION_VIEW. A Handler created in onCreate forwards each message to
 * AlveLixHandler with the fragment's current activity.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.alvelix.slauncher.android.WebAppInterface;

public class WebViewFragment extends Fragment {
	String homeUrl = "http://portal.example";
	Activity mCurActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Captured once so onCreateView can hand it to the script bridge.
		mCurActivity = getActivity();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlveLixHandler.handleMessage(getActivity(), msg);
			}          
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup frame = (ViewGroup)inflater.inflate(R.layout.sgame_webview, container,false);
		mWebView = (WebView)frame.findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new WebAppInterface(mCurActivity), "Android");
		mWebView.loadUrl(homeUrl);
		mWebView.setWebViewClient(new SgameViewClient());

		
		return frame;
	}
	
	private class SgameViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Only the portal's own pages load here, with the Android bridge; other sites open in
	        // the browser.
	        if (Uri.parse(homeUrl).getHost().equals(Uri.parse(url).getHost())) {
	        	view.loadUrl(url);
	        	return true;
	        }
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        return true;
	    }
	}
	
	WebView mWebView;
	
	/**
	 * Static, so each onCreate replaces it for every instance of the fragment.
	 */
	static Handler mHandler;
}
