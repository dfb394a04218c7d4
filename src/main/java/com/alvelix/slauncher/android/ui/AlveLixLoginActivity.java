/*
 * Collects a user name and password, checks them, and sends them through
 * Connection.LoginSgameAccount while a progress view replaces the form. The request's callback
 * writes the outcome into loginStatus. UserLoginTask polls that field on a background thread, then
 * on the UI thread either finishes with RESULT_OK or toasts the error text kept in mMsg. Close
 * returns RESULT_CANCELED and the quit menu item returns AlveLix.RESULT_EXIT, so the caller can
 * tell a cancel from an exit.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.network.Credentials;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.util.MessageBox;
import com.alvelix.util.UtilFunction;

public class AlveLixLoginActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_EMAIL = "com.alvelix.android.slauncher.extra.EMAIL";
	AppData mAppData;
	/**
	 * Non-null while an attempt is in flight, and gotoLogin returns early while it is set. The
	 * task clears it when it ends or is cancelled.
	 */
	private UserLoginTask mAuthTask = null;
	
	private EditText mUserNameView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	/**
	 * Used as the toast context inside the task, where this refers to the task.
	 */
	AlveLixLoginActivity mLoginActivity;

	// login status
	enum LoginStatus {
		none, startingFacebook, sendingRequest, loginFailed, loginSucces,
	};
	/**
	 * Written by the request callback and read by the polling background thread; volatile makes
	 * each write visible to that loop. sendingRequest keeps the task waiting, while loginFailed or
	 * loginSucces ends it.
	 */
	volatile LoginStatus loginStatus = LoginStatus.none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginActivity = this;
		
		setContentView(R.layout.sgame_login_sgame);

		// Set up the login form.
		mUserNameView = (EditText) findViewById(R.id.UsernameEditText);
		mPasswordView = (EditText) findViewById(R.id.PasswordEditText);
		
		// When stored credentials exist, the two fields are prefilled with their OAuth token and
		// token secret.
		Credentials credentials = Connection.getCredentials();
		if(credentials!=null){
			mUserNameView.setText(credentials.getOAuthToken());
			mPasswordView.setText(credentials.getOAuthTokenSecret());
		}
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// The layout's login action id, or IME_NULL as sent for the Enter key,
						// submits just as the button does.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							gotoLogin();
							return true;
						}
						return false;
					}
				});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.LoginButton).setOnClickListener(this);
		findViewById(R.id.ForgetPasswordLink).setOnClickListener(this);
		findViewById(R.id.Login_Close).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onClick(View view) {
		if (view.getId() == R.id.LoginButton) {
			gotoLogin();
		} else if (view.getId() == R.id.Login_Close) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view.getId() == R.id.ForgetPasswordLink) {
			gotoForgetPassword();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sgame_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;
		int id = item.getItemId();
		if (id == R.id.sgame_menu_quit) {
			setResult(AlveLix.RESULT_EXIT);
			finish();
			ok = true;
		} else
			ok = super.onOptionsItemSelected(item);
		return ok;
	}

	public void gotoForgetPassword() {
		String url = "https://id.launcher.example/forgotpass";
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Text for the failure toast. It is reset to empty on each attempt and set only when onError
	 * receives a non-null error code, so otherwise the toast is blank.
	 */
	String mMsg = null;
	public void gotoLogin() {
		if (mAuthTask != null) {
			return;
		}
		mMsg ="";
		// Reset errors.
		mUserNameView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String userName = mUserNameView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.sgame_password_invalid_2));
			focusView = mPasswordView;
			cancel = true;
		} else if (password.length() < 1) {
			mPasswordView.setError(getString(R.string.sgame_password_invalid_1));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid user name.
		if (TextUtils.isEmpty(userName)) {
			mUserNameView
					.setError(getString(R.string.sgame_user_name_invalid_1));
			focusView = mUserNameView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Both values must pass UtilFunction.checkStringPassword. If either fails, an alert is
			// shown and neither the request nor the task starts.
			if (UtilFunction.checkStringPassword(userName) && UtilFunction.checkStringPassword(password)) {
				mLoginStatusMessageView.setText(R.string.sgame_logging_in);
				showProgress(true);
				// Status must be sendingRequest before the task starts; otherwise its loop would
				// see none, exit at once and report failure.
				loginStatus = LoginStatus.sendingRequest;
				mAuthTask = new UserLoginTask();
				mAuthTask.execute((Void) null);
				Connection.LoginSgameAccount(userName, password,new Connection.IRequestHandler() {
					
					@Override
					public void onError(com.alvelix.slauncher.android.lang.Error errorCode, String text) {
						if(errorCode!=null)
							mMsg = errorCode.toString();
						loginStatus = LoginStatus.loginFailed;
						
					}

					@Override
					public void onComplete(RequestResult result) {
						loginStatus = LoginStatus.loginSucces;
					}
				});
			}else{
				MessageBox.Alert(this, getString(R.string.vega_not_allow_space));
			}

		}
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);

		final ViewGroup vg = (ViewGroup) findViewById(R.id.LoginLinearLayout1);
		
		vg.refreshDrawableState();
	}

	/**
	 * Bridges the callback-based request and the UI: it waits off the main thread and then
	 * restores the form or closes the screen.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// wait until the login request has finished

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
			// On success the caller receives RESULT_OK. On failure the form is visible again for a
			// retry, with focus on the password.
			if (success) {
				setResult(AlveLix.RESULT_OK);
				finish();
			} else {
				Toast.makeText(mLoginActivity, mMsg,Toast.LENGTH_LONG).show();
				mPasswordView.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the guard lets a new attempt start.
			mAuthTask = null;
			showProgress(false);
		}
	}
	

}
