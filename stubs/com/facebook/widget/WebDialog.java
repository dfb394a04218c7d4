// Stand-in for the Facebook SDK 3.x (com.facebook.widget), a sign-in service not reachable here. The
// requests dialog is a plain dialog built in code: Send keeps the app request in
// Settings.appRequests under a new id and completes with {"request": id, "to[0]".."to[n]": friend ids};
// cancelling completes with a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.Settings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int requestCount;

	WebDialog(Context context, final Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle(parameters.getString("title"));
		final String[] to = TextUtils.isEmpty(parameters.getString("to")) ? new String[0] : parameters.getString("to").split(",");
		List<String> names = new ArrayList<String>();
		for (String id : to) {
			names.add(Settings.friends.containsKey(id) ? Settings.friends.get(id) : id);
		}
		TextView text = new TextView(context);
		text.setText(parameters.getString("message") + "\n" + TextUtils.join(", ", names));
		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(v -> {
			Bundle values = new Bundle();
			values.putString("request", keepRequest(parameters, to));
			for (int i = 0; i < to.length; i++) {
				values.putString("to[" + i + "]", to[i]);
			}
			dismiss();
			listener.onComplete(values, null);
		});
		setOnCancelListener(d -> listener.onComplete(null, new FacebookOperationCanceledException("User canceled the request.")));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(send);
		setContentView(layout);
	}

	private static String keepRequest(Bundle parameters, String[] to) {
		String id = "3000000" + (++requestCount);
		Map<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("id", id);
		request.put("from", user(Settings.userId, Settings.userName));
		List<Object> recipients = new ArrayList<Object>();
		for (String friend : to) {
			recipients.add(user(friend, Settings.friends.get(friend)));
		}
		request.put("to", recipients);
		for (String key : new String[] { "title", "message", "data" }) {
			request.put(key, parameters.getString(key));
		}
		request.put("created_time", String.valueOf(System.currentTimeMillis() / 1000));
		Settings.appRequests.put(id, new JSONObject(request));
		return id;
	}

	private static Map<String, Object> user(String id, String name) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", id);
		user.put("name", name);
		return user;
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			parameters.putString("message", message);
			return this;
		}

		public RequestsDialogBuilder setTo(String to) {
			parameters.putString("to", to);
			return this;
		}

		public RequestsDialogBuilder setTitle(String title) {
			parameters.putString("title", title);
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}
}
