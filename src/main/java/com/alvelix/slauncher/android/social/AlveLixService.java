/*
 * Static entry points that open the launcher's screens from a host activity: login, friend picking
 * and the home activity's fragment views. Each opener checks its preconditions (initialization,
 * login session, network or a non-null activity). It returns an Error for the first check that
 * fails, or null once it has started an activity for result or switched the view in place. The
 * show* wrappers all delegate to showFragmentView, each with a different menu id. Logout calls the
 * optional logoutGame hook first, runs AlveLix.logout, then either reopens the login screen or
 * finishes the activity.
 */
package com.alvelix.slauncher.android.social;

import android.app.Activity;
import android.content.Intent;

import com.alvelix.logout.IRequestLogout;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.lang.DismissableAPIStatus;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.SLoginActivity;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;

import org.json.JSONObject;

public final class AlveLixService extends CommonAPIBase {
	private static final String TAG = "Service";
	/**
	 * Optional hook that is told a logout is starting; when it is null, that step is skipped.
	 */
	public static IRequestLogout logoutGame;
	/**
	 * With the default false, showLogoutDialog finishes the calling activity instead of opening
	 * the login screen again.
	 */
	private static boolean autoShowLoginScreen = false;
	/**
	 * Callback shape for API requests: the dismissable status, an Error, and the JSON response.
	 */
	public static interface IRequestComplete {
		public abstract void onComplete(DismissableAPIStatus pStatus, com.alvelix.slauncher.android.lang.Error pError, JSONObject pResponse);
	}
	
	/**
	 * The hook is called before AlveLix.logout, so it runs while the user is still logged in.
	 */
	public static void showLogoutDialog(Activity activity) {
		if (logoutGame != null) {
			logoutGame.onBeginLogout();
		}
		
		AlveLix.logout();
		if(autoShowLoginScreen)
			openLoginDialog(activity, AlveLix.LOGIN_REQUEST);
		else
			activity.finish();
		
	}
	
	/**
	 * Returns an Error only when AlveLix is not initialized, and null once the login screen
	 * starts. The result comes back to the activity's onActivityResult with requestCode.
	 */
	public static com.alvelix.slauncher.android.lang.Error openLoginDialog(Activity activity, final int requestCode) {
		
		if (!AlveLix.isInitialized()) {
			return new com.alvelix.slauncher.android.lang.Error(ErrorMap.SGAME_NOT_INITIALIZED);
		}
		Intent intent = new Intent(activity, SLoginActivity.class);
		activity.startActivityForResult(intent, requestCode);

		return null;
	}

	
	public static void executeLogout() {
		AlveLix.logout();
	}

	/**
	 * Login is checked before network, so a logged-out user who is also offline gets the session
	 * error. On success the home activity opens on the invite-contacts view, with maxFriends
	 * passed as an extra.
	 */
	public static com.alvelix.slauncher.android.lang.Error openFriendPicker(Activity activity, int maxFriendsToSelect, final int requestCode) {
		if (!Connection.isLogin()) return getErrorLogin();
		if (!AlveLix.isNetworkConnected())
			return new com.alvelix.slauncher.android.lang.Error(ErrorMap.NETWORK_UNAVAILABLE);

		Intent intent = new Intent(activity, AlveLixHomeActivity.class);
		intent.putExtra("maxFriends", maxFriendsToSelect);
		intent.putExtra("view", R.id.sgame_menu_contacts_invite);
		activity.startActivityForResult(intent, requestCode);

		return null;
	}
	
	/**
	 * Worker behind every show* wrapper. A null activity returns INVALID_DATA before the network
	 * is checked.
	 */
	static com.alvelix.slauncher.android.lang.Error showFragmentView(int id, Activity activity, final int requestCode) {
		if (activity == null)
			return new com.alvelix.slauncher.android.lang.Error(ErrorMap.INVALID_DATA);
		if (!AlveLix.isNetworkConnected())
			return new com.alvelix.slauncher.android.lang.Error(ErrorMap.NETWORK_UNAVAILABLE);

		// Switch the view in place when the home activity is already showing, otherwise open it
		// This is an identity check: any other activity opens a new home activity with the view id
		// as an extra.
		if (AlveLix.getMainActivity() == activity && activity instanceof AlveLixHomeActivity) {
			((AlveLixHomeActivity) activity).onSideNavigationItemClick(id, "");
		} else {
			Intent intent = new Intent(activity, AlveLixHomeActivity.class);
			intent.putExtra("view", id);
			activity.startActivityForResult(intent, requestCode);
		}

		return null;
	}

	/**
	 * Each wrapper only chooses the menu id; here it is the user's wall.
	 */
	public static com.alvelix.slauncher.android.lang.Error showCommunityUI(Activity activity, final int requestCode) {
		return showFragmentView(R.id.sgame_menu_mywall, activity, requestCode);
	}

	public static com.alvelix.slauncher.android.lang.Error showLauncher(Activity activity, final int requestCode) {
		return showFragmentView(R.id.sgame_menu_home, activity, requestCode);
	}

	public static com.alvelix.slauncher.android.lang.Error showAddCard(Activity activity, final int requestCode) {
		return showFragmentView(R.id.sgame_menu_paycards, activity, requestCode);
	}

	public static com.alvelix.slauncher.android.lang.Error showAddCoin(Activity activity, final int requestCode) {
		return showFragmentView(R.id.sgame_menu_addcoins, activity, requestCode);
	}

	public static com.alvelix.slauncher.android.lang.Error showQuickPurchase(Activity activity, final int requestCode) {
		return showFragmentView(R.id.vega_quickpurchase_item, activity, requestCode);
	}

}
