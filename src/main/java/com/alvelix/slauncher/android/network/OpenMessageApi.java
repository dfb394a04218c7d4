/*
 * Sends one "message opened" report per task. doInBackground builds the GET query from the message
 * id, the app id and the current user id, then calls run() on the ExecuteHttpRequest right on the
 * task's worker thread. Both handlers are empty, so the caller never learns whether the report
 * arrived.
 */
package com.alvelix.slauncher.android.network;

import android.content.Context;
import android.os.AsyncTask;

import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.ExecuteHttpRequest;
import com.alvelix.network.HttpRequest;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.data.User;

/**
 * Tells the message server that the player opened a pushed message:
 * GET <messageUrl>?msgid=<id>&gameId=<game>&userId=<user>. The reply is not used.
 */
public class OpenMessageApi extends AsyncTask<String, Void, Void> {
	private final Context mContext;

	public OpenMessageApi(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		// With nobody logged in, the report still goes out with userId 0.
		User user = Connection.getCurrentUser();
		HttpRequest request = new HttpRequest();
		request.setMethod("GET");
		// params[0] is the message id, so execute must get at least one argument or this throws
		// ArrayIndexOutOfBoundsException.
		request.addQueryParam("msgid", params[0]);
		request.addQueryParam("gameId", Integer.toString(Connection.getAppData().getAppId()));
		request.addQueryParam("userId", Integer.toString(user != null ? user.uid : 0));
		new ExecuteHttpRequest(AlveLix.mConfigData.getMessageUrl(), "OpenMessage", request, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(RequestResult result, String name) {
			}

			@Override
			public void onFailure(com.alvelix.slauncher.android.lang.Error error, String json, String name) {
			}
		}).run();
		return null;
	}
}
