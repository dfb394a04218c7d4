/*
 * Picks a login path and returns RESULT_OK to the caller when a path succeeds. onCreate restores
 * or creates the Facebook session, and then AutoLogin chooses a path from the stored credentials.
 * The Facebook and device-id paths both set loginStatus to sendingRequest and start UserLoginTask.
 * The task polls that field on a background thread until the request handler changes it, then
 * finishes the screen or shows mMsg. The login, register and mobile screens report back through
 * onActivityResult instead.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.alvelix.Config;
import com.alvelix.MLog;
import com.alvelix.network.Credentials;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.Platform;
import com.alvelix.slauncher.android.facebook.FacebookSession;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.Utils;

import org.json.JSONObject;

/**
 * Login screen offering AlveLix account login, registration, device-id "play now", mobile and
 * Facebook login. It also handles the OK button of the device-id alert through
 * onClick(DialogInterface, int).
 */
public class SLoginActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {

	/**
	 * This field is non-null while a login request is in flight. RegisterFacebookUser and the
	 * dialog OK handler both check it, so a second tap cannot start a parallel request.
	 * onPostExecute and onCancelled clear it again.
	 */
	private UserLoginTask mAuthTask = null;

	private LoginButton btnFacebookLogin;
	private View mLoginFormView;
	private TextView mLoginStatusMessageView;
	private View mLoginStatusView;

	public static final String EXTRA_EMAIL = "com.alvelix.android.slauncher.extra.EMAIL";

	/**
	 * These states are shared between the UI thread, the network callbacks and UserLoginTask's
	 * background loop.
	 */
	enum LoginStatus {
		none, startingFacebook, sendingRequest, loginFailed, loginSucces
	}

	AppData mAppData;
	SLoginActivity mLoginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginActivity = this;
		setContentView(R.layout.sgame_login);

		btnFacebookLogin = (LoginButton) findViewById(R.id.LoginFacebookButton);

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
		findViewById(R.id.LoginButton).setOnClickListener(this);
		findViewById(R.id.SignMeUpButton).setOnClickListener(this);
		findViewById(R.id.btnPlayNow).setOnClickListener(this);
		TextView tv = (TextView)findViewById(R.id.text_debug);
		tv.setText(Config.versionCode);
		if(Config.isDebugVersion)
			tv.setVisibility(View.VISIBLE);
		else
			tv.setVisibility(View.GONE);
		
		btnFacebookLogin.setOnClickListener(this);

		// mUser is filled once the LoginButton has fetched the Facebook user. updateView refuses
		// to continue until it is set.
		mUser = null;
		btnFacebookLogin
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {
						mUser = user;
						updateView();
					}
				});

		// Access tokens are only written to the log in debug builds
		if (Config.isDebugVersion)
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		// statusCallback is a field initializer, so it already exists here. Session state is
		// restored from savedInstanceState if possible, otherwise a new session is created. A
		// session that loaded a cached token, CREATED_TOKEN_LOADED, is opened at once without a
		// tap.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}
		// The boolean result of AutoLogin is ignored here.
		AutoLogin();
	}

	/**
	 * This returns true only when the stored credentials exist, have a userType, and this is not
	 * the first login. The type is matched ignoring case, and any unrecognised type falls through
	 * to the Facebook login. The SGAME path logs in with the stored OAuth token and secret and
	 * finishes with RESULT_OK. Its error handler only records loginFailed and mMsg, so this screen
	 * simply stays open.
	 */
	private boolean AutoLogin() {
		boolean doAction = false;
		final Credentials cr = Connection.getCredentials();
		if (!Connection.mIsFirstLogin && cr != null && cr.userType != null) {

			doAction = true;
			if (Connection.ACCOUNT_SGAME.equalsIgnoreCase(cr.userType)) {
				Connection.LoginSgameAccount(cr.getOAuthToken(),
						cr.getOAuthTokenSecret(), new Connection.IRequestHandler() {

							@Override
							public void onError(com.alvelix.slauncher.android.lang.Error error, String msg) {
								loginStatus = LoginStatus.loginFailed;
								if (error != null) {
									mMsg = error.toString();
								}
							}

							@Override
							public void onComplete(RequestResult result) {
								setResult(AlveLix.RESULT_OK);
								finish();
							}
						});
			} else if (Connection.ACCOUNT_DEVICEID
					.equalsIgnoreCase(cr.userType)) {
				gotoLoginDeviceId();
			} else if (Connection.ACCOUNT_MOBILE.equalsIgnoreCase(cr.userType)) {
				onLoginMobile();
			} else {
				onClickFacebookLogin();// facebook
			}
		} else
			doAction = false;
		return doAction;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The callback is registered in onStart and removed in onStop, so session changes reach
		// updateView only while the activity is started.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LoginButton) {
			gotoLogin();
		} else if (v.getId() == R.id.SignMeUpButton) {
			gotoRegister();
		} else if (v.getId() == R.id.btnPlayNow) {
			gotoLoginDeviceId();
		} else if (v.getId() == R.id.LoginFacebookButton) {
			onClickFacebookLogin();
		}
	}

	/**
	 * startingFacebook must be set first, because updateView only registers the user in that
	 * state. A session that is neither opened nor closed, such as one just created, is opened for
	 * read in place. Otherwise openActiveSession, with the login UI allowed, opens a new active
	 * session.
	 */
	private void onClickFacebookLogin() {
		Session session = Session.getActiveSession();
		loginStatus = LoginStatus.startingFacebook;
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sgame_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		boolean handled = true;
		if (item.getItemId() == R.id.sgame_menu_quit) {
			// RESULT_EXIT tells the caller that the user chose Quit.
			setResult(AlveLix.RESULT_EXIT);
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void gotoLogin() {

		Intent launchActivity = new Intent(this, AlveLixLoginActivity.class);
		// Login, register and mobile login all use LOGIN_REQUEST, which onActivityResult
		// checks.
		startActivityForResult(launchActivity, AlveLix.LOGIN_REQUEST);
	}

	public void gotoRegister() {

		Intent launchActivity = new Intent(this, AlveLixRegisterActivity.class);
		startActivityForResult(launchActivity, AlveLix.LOGIN_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook session must see every activity result so that its own login flow can
		// complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
		
		// RESULT_OK from a child screen means the user logged in. It is passed up unchanged and
		// this screen closes.
		if ((requestCode == AlveLix.FACEBOOK_LOGIN || requestCode == AlveLix.LOGIN_REQUEST) 
				&& resultCode == AlveLix.RESULT_OK) {
			
			setResult(AlveLix.RESULT_OK);
			
			finish();
			return;
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// The saved session is what restoreSession reads back in onCreate.
		Session.saveSession(session, outState);
	}

	/**
	 * Both the session callback and the user-info callback call this, so it continues only after
	 * the session is opened and mUser is known. RegisterFacebookUser then moves loginStatus to
	 * sendingRequest. After that, further session callbacks no longer pass this check and cannot
	 * register twice.
	 */
	private void updateView() {

		Session session = Session.getActiveSession();
		if (session.isOpened() && session.isOpened() && mUser != null
				&& loginStatus == LoginStatus.startingFacebook) {
			Toast.makeText(this, "Facebook login is success", Toast.LENGTH_SHORT)
					.show();
			FacebookSession.UpdateSession(session, mUser);
			String msg = String.format("id:%s,name:%s", mUser.getId(),
					mUser.getName());
			MLog.d("Facebook User:", msg);
			// token_for_business is stored on the current user before registering. If the details
			// request fails, registration still runs without it. Cancelling starts no
			// registration.
			FacebookSession
					.GetFacebookUserDetails(new FacebookSession.FBRequestCallback() {

						@Override
						public void onComplete(JSONObject json) {
							MLog.d("ids_for_business", json.toString());
							User user = Connection.getCurrentUser();
							user.user_token = json
									.optString("token_for_business");
							RegisterFacebookUser();

						}

						@Override
						public void onError(com.alvelix.slauncher.android.lang.Error error) {
							RegisterFacebookUser();
						}

						@Override
						public void onCancel() {

						}
					});
		}
	}

	GraphUser mUser;
	/**
	 * The field is volatile because callbacks write it while UserLoginTask's background thread
	 * reads it in a loop. Without volatile, that thread might never see the change.
	 */
	volatile LoginStatus loginStatus = LoginStatus.none;
	String mMsg = null;

	/**
	 * The order of steps matters here. If the task started before loginStatus became
	 * sendingRequest, doInBackground would see startingFacebook, skip the loop and report failure
	 * at once. The Facebook id is sent as the username, with "facebook" as the account type.
	 */
	private void RegisterFacebookUser() {
		if (mAuthTask == null) {
			loginStatus = LoginStatus.sendingRequest;
			MLog.d("RegisterFacebookUser", "loginStatus");
			mLoginStatusMessageView.setText(R.string.sgame_logging_in);
			showProgress(true);
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);

			String username = mUser.getId();
			User user = Connection.getCurrentUser();
			Connection.RegisterOpenIdUser(user.user_token, username,
					"facebook", mUser.getName(),
					mUser.getUsername(), new Connection.IRequestHandler() {

						@Override
						public void onError(com.alvelix.slauncher.android.lang.Error error, String msg) {
							loginStatus = LoginStatus.loginFailed;
							if (error != null) {
								mMsg = error.toString();
								// Error code 2 appends an extra explanation to the message.
								if (error.getCode() == 2) {
									mMsg += ". Có thể bạn đã chuyển tài khoản Facebook sang tài khoản AlveLix.";
								}
								// If the error text is empty, the generic login-failed string is
								// used instead.
								if (Utils.isEmpty(mMsg)) {
									mMsg = mLoginActivity
											.getString(R.string.sgame_LoginFailed);
								}
							}
							// The toast is posted with runOnUiThread because this callback may not
							// run on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mLoginActivity, mMsg,
											Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onComplete(RequestResult result) {
							loginStatus = LoginStatus.loginSucces;
							User user = Connection.getCurrentUser();
							String userName = user.username;
							MLog.d("userName: ", userName);
							final String msg = mLoginActivity
									.getString(R.string.sgame_RegisterFacebookUser);
							// isNewUser is true when result.code is 1. setResult here is later
							// replaced by the intent with user extras in onPostExecute, which also
							// finishes the screen.
							final boolean isNewUser = result.code == 1;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setResult(Activity.RESULT_OK, null);
									if (isNewUser)
										Toast.makeText(mLoginActivity,
												msg, Toast.LENGTH_LONG)
												.show();
									else {
										Toast.makeText(mLoginActivity, msg,
												Toast.LENGTH_LONG).show();
									}
								}
							});

						}

					});
		}
	}
	
	/**
	 * doInBackground wakes once a second while loginStatus is sendingRequest. It returns true only
	 * for loginSucces. For example, if the handler sets loginSucces after 2.5 s, the loop notices
	 * at the 3 s check and returns true. An interrupt is swallowed and the loop keeps waiting.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Wait until the pending request has finished
			while (loginStatus == LoginStatus.sendingRequest) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			return loginStatus == LoginStatus.loginSucces;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			showProgress(false);
			// On success the caller receives userName, userId and cash, all as strings. On failure
			// the toast shows mMsg, which is set only when the error handler received a non-null
			// error.
			if (success) {
				User user = Connection.getCurrentUser();
				Intent intent = new Intent();
				intent.putExtra("userName", user.username);
				intent.putExtra("userId", Integer.toString(user.uid));
				intent.putExtra("cash", Integer.toString(user.cash));
				setResult(AlveLix.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(mLoginActivity, mMsg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}

	/**
	 * Every session state change triggers updateView. Filtering happens there, not here.
	 */
	public class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView();
		}
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * This runs when the OK button of the device-id alert is pressed, and it follows the same
	 * pattern as RegisterFacebookUser. The request carries no token, the device id as the
	 * username, "deviceid" as the account type, an empty name and the device name. This handler's
	 * toast always shows the generic failure text. The task's onPostExecute then shows mMsg, which
	 * error code 2 replaces with a specific explanation.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mAuthTask == null) {
			loginStatus = LoginStatus.sendingRequest;
			MLog.d("LoginDeviceId", "loginStatus");
			mLoginStatusMessageView.setText(R.string.sgame_logging_in);
			showProgress(true);
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);

			Platform p = Platform.getInstance();
			String userName = p.getDeviceId();
			Connection.RegisterOpenIdUser(null, userName, "deviceid",
					"", p.getDeviceName(), new Connection.IRequestHandler() {

						@Override
						public void onError(com.alvelix.slauncher.android.lang.Error error, String msg) {
							loginStatus = LoginStatus.loginFailed;
							if (error != null) {
								mMsg = error.toString();
								if (error.getCode() == 2) {
									mMsg = "Bạn đã chuyển tài khoản chơi ngay sang tài khoản AlveLix. Hãy dùng tài khoản AlveLix để đăng nhập";
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											mLoginActivity,
											mLoginActivity
													.getString(R.string.sgame_LoginFailed),
											Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onComplete(RequestResult result) {
							loginStatus = LoginStatus.loginSucces;
							User user = Connection.getCurrentUser();
							String userName = user.username;
							MLog.d("userName: ", userName);
							int code = result.code;

						}

					});
		}
	}

	/**
	 * Stored SGAME credentials redirect to the normal login screen. Otherwise an alert shows this
	 * device's play-now account id, and pressing OK triggers onClick(DialogInterface, int).
	 */
	void gotoLoginDeviceId() {
		final Credentials cr = Connection.getCredentials();
		// A device whose stored credentials are a AlveLix account goes to the normal login screen
		// instead.
		if(cr != null && Connection.ACCOUNT_SGAME.equalsIgnoreCase(cr.userType)){
			gotoLogin();
		}
		else
		{
			Platform p = Platform.getInstance();
			String userName = p
					.getDeviceId();
	        showAlert(
	        		"Thông báo",
	        		"Tài khoản chơi ngay của thiết bị này là "
							+ userName
							+ ". Để bảo quản tài khoản tốt hơn, bạn nên chuyển thành tài khoản AlveLix. Bạn vào phần Đăng ký, kích hoạt nút chuyển tài khoản, rồi điền tên đăng nhập và mật khẩu tài khoản mới.",
	        		this);
		}
	}

	void onLoginMobile() {
		Intent launchActivity = new Intent(this, MobileLoginActivity.class);
		startActivityForResult(launchActivity, AlveLix.LOGIN_REQUEST);
	}
	
	/**
	 * The only button is the negative "OK" one. Dismissing the dialog without pressing it starts
	 * no login.
	 */
	private void showAlert(String title, String message, android.content.DialogInterface.OnClickListener callback){
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton("OK", callback).show();
	}
	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		
			// When show is true, the form is hidden and the status view is shown; false reverses
			// this.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			
			ViewGroup vg = (ViewGroup)findViewById(R.id.LoginLinearLayout1);
			vg.refreshDrawableState();
			
	}
}
