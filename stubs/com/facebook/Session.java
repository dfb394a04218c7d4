// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here. A session
// opens, without any login screen, for the local identity in Settings. Opening, new permissions and
// closing report to the callbacks from the main looper, as the SDK does after its login round trip.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}

	private static final String SAVE_KEY = "com.facebook.Session.state";
	private static Session activeSession;
	/** Told of every state change of any session (LoginButton follows the active one this way). */
	private static final List<StatusCallback> trackers = new ArrayList<StatusCallback>();
	private static int tokenCount;

	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final ArrayList<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
		String appId = Settings.applicationId;
		if (appId == null) {
			try {
				Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				if (meta != null) {
					appId = meta.getString("com.facebook.sdk.ApplicationId");
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		applicationId = appId;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/** Rebuilds a session kept by saveSession; null when the bundle holds none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		String saved = bundle.getString(SAVE_KEY);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(saved);
		session.accessToken = bundle.getString(SAVE_KEY + ".token");
		session.permissions.addAll(bundle.getStringArrayList(SAVE_KEY + ".permissions"));
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(SAVE_KEY, session.state.name());
			bundle.putString(SAVE_KEY + ".token", session.accessToken);
			bundle.putStringArrayList(SAVE_KEY + ".permissions", session.permissions);
		}
	}

	public static void addTracker(StatusCallback tracker) {
		trackers.add(tracker);
	}

	public static void removeTracker(StatusCallback tracker) {
		trackers.remove(tracker);
	}

	/** Opens for the local identity with "public_profile". Opening an opening session only adds the callback. */
	public void openForRead(OpenRequest request) {
		if (request != null) {
			addCallback(request.callback);
		}
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			return;
		}
		state = SessionState.OPENING;
		post(() -> {
			accessToken = "local-token-" + Settings.userId + "-" + (++tokenCount);
			permissions.add("public_profile");
			state = SessionState.OPENED;
			notifyState();
		});
	}

	/** The local identity grants what is asked; the session then reports OPENED_TOKEN_UPDATED. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		post(() -> {
			for (String p : request.permissions) {
				if (!permissions.contains(p)) {
					permissions.add(p);
				}
			}
			state = SessionState.OPENED_TOKEN_UPDATED;
			notifyState();
		});
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		state = SessionState.CLOSED;
		post(this::notifyState);
	}

	private void notifyState() {
		List<StatusCallback> all = new ArrayList<StatusCallback>(callbacks);
		all.addAll(trackers);
		for (StatusCallback callback : all) {
			callback.call(this, state, null);
		}
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** No login activity is started here, so there is never a result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** What the login handed back: the token and its lifetime; null while not opened. */
	public Bundle getAuthorizationBundle() {
		if (!isOpened()) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("expires_in", "5183999");
		return bundle;
	}
}
