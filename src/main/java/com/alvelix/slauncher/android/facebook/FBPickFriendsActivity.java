package com.alvelix.slauncher.android.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.alvelix.slauncher.android.AlveLix;

/**
 * The Facebook friend picker that FacebookSession.GetFriends starts. The friends load once the
 * Facebook session is open. Done returns AlveLix.RESULT_OK with the picked friends in extra "friends"
 * (FacebookSession.toArrayString: one JSON text per friend); a load error returns
 * AlveLix.RESULT_FAILED with extra "error"; back returns RESULT_CANCEL.
 */
public class FBPickFriendsActivity extends FragmentActivity {
	private FriendPickerFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		mFragment = (FriendPickerFragment) fm.findFragmentById(android.R.id.content);
		if (mFragment == null) {
			mFragment = new FriendPickerFragment();
			fm.beginTransaction().add(android.R.id.content, mFragment).commit();
		}
		mFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				setResult(AlveLix.RESULT_FAILED, new Intent().putExtra("error", error.getMessage()));
				finish();
			}
		});
		mFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				setResult(AlveLix.RESULT_OK, new Intent().putStringArrayListExtra("friends",
						FacebookSession.toArrayString(mFragment.getSelection())));
				finish();
			}
		});

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			mFragment.loadData(false);
		} else {
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						session.removeCallback(this);
						mFragment.loadData(false);
					}
				}
			});
		}
	}
}
