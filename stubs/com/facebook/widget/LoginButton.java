// Stand-in for the Facebook SDK 3.x (com.facebook.widget), a sign-in service not reachable here. A
// click opens the active session (a new one if there is none or it is closed) for the local identity,
// then runs the listener set with setOnClickListener. Whenever the active session is or becomes
// opened, the user ("me") is fetched and handed to the UserInfoChangedCallback.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;
	private OnClickListener listener;
	private final Session.StatusCallback tracker = (session, state, exception) -> {
		if (session == Session.getActiveSession()) {
			fetchUserInfo();
		}
	};

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(v -> {
			Session session = Session.getActiveSession();
			if (session == null || session.isClosed()) {
				session = new Session(getContext());
				Session.setActiveSession(session);
			}
			if (session.isOpened()) {
				fetchUserInfo();
			} else {
				session.openForRead(null);
			}
			if (listener != null) {
				listener.onClick(v);
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
		this.userInfoChangedCallback = userInfoChangedCallback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Session.addTracker(tracker);
		fetchUserInfo();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Session.removeTracker(tracker);
	}

	private void fetchUserInfo() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request.newMeRequest(session, (user, response) -> {
				if (user != null && userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(user);
				}
			}).executeAsync();
		}
	}
}
