// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here. Keeps an
// active session for the activity and its callback registered while the activity is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Restores the session kept in savedInstanceState, or starts a new one, when none is usable. */
	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = savedInstanceState == null ? null
					: Session.restoreSession(activity, null, callback, savedInstanceState);
			Session.setActiveSession(session != null ? session : new Session(activity));
		}
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	/** No share dialog is ever presented here (see FacebookDialog), so facebookDialogCallback is not called. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		onActivityResult(requestCode, resultCode, data);
	}

	public void onPause() {
		Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
