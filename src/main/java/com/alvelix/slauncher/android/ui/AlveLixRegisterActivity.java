/*
 * Collects a username and a repeated password, plus an email and ID-card number in the cuc_cuc SDK
 * mode, validates them on the UI thread and sends a register request through Connection. The
 * request callbacks only write the shared loginStatus and mMsg. A UserLoginTask polls loginStatus
 * on a background thread and, once it leaves sendingRequest, reports on the UI thread: it closes
 * the screen with RESULT_OK or shows mMsg in a toast. mAuthTask also acts as a guard so only one
 * attempt runs at a time.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.Config;
import com.alvelix.network.Credentials;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.util.MessageBox;
import com.alvelix.util.UtilFunction;

@SuppressWarnings("deprecation")
public class AlveLixRegisterActivity extends Activity implements View.OnClickListener{

	/**
	 * Used as the Toast context inside UserLoginTask, where this refers to the task rather than
	 * the activity.
	 */
	AlveLixRegisterActivity mLoginActivity; // reference to itself
	AppData mAppData;
	public AlveLixRegisterActivity() {
	}
	/**
	 * Non-null while an attempt is waiting; gotoRegister returns at once while it is set, and
	 * onPostExecute and onCancelled clear it.
	 */
	private UserLoginTask mAuthTask = null;
	
	// UI references.
	private CheckBox mConvertUserView;
	private EditText mUserNameView;
	private EditText mPasswordView;
	private EditText mPasswordView2;
	private EditText mEmail;
	private EditText mIdCardEditText;
	private LinearLayout mLoEmailWrapper;
	private LinearLayout mLoIdCardWrapper;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	
	/**
	 * Only sendingRequest, loginFailed and loginSucces are assigned in this class; the polling
	 * task waits while the value is sendingRequest.
	 */
	enum LoginStatus {none, startingFacebook ,sendingRequest,loginFailed,loginSucces};
	
	/**
	 * Written by the request callbacks and read in doInBackground on a worker thread, so volatile
	 * makes each write visible to the polling loop.
	 */
	volatile LoginStatus loginStatus = LoginStatus.none;
	
	/**
	 * Error text from a failed request, shown in the failure toast; reset to empty at the start of
	 * each attempt.
	 */
	String mMsg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLoginActivity = this;
		
		setContentView(R.layout.sgame_register);
		
		// Set up the login form.
		mUserNameView = (EditText) findViewById(R.id.UsernameEditText);
		mPasswordView = (EditText) findViewById(R.id.PasswordEditText);
		mPasswordView2 = (EditText) findViewById(R.id.PasswordEditText2);
		mConvertUserView = (CheckBox) findViewById(R.id.chkConvertUser);
		
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
		
		mEmail = (EditText)findViewById(R.id.EmailEditText);
		mIdCardEditText = (EditText)findViewById(R.id.IdCardEditText);
		mLoEmailWrapper = (LinearLayout)findViewById(R.id.loEmailWrapper);
		mLoIdCardWrapper = (LinearLayout)findViewById(R.id.loIdCardWrapper);
		
		if (Config.SDK_MODE != "cuc_cuc") {
			mLoEmailWrapper.setVisibility(View.GONE);
			mLoIdCardWrapper.setVisibility(View.GONE);
		}
		
		// Set up the submit button click handler
		findViewById(R.id.register_SignMeUpButton).setOnClickListener(this);
		findViewById(R.id.register_close).setOnClickListener(this);
		
		// Device-id and Facebook accounts may be converted into the new account
		Credentials credentail = Connection.getCredentials();
		// With no stored credentials, or any other account type, the checkbox stays hidden.
		if(credentail != null && (Connection.ACCOUNT_DEVICEID.equals(credentail.userType) || Connection.ACCOUNT_FACEBOOK.equals(credentail.userType)))
		{
			mConvertUserView.setVisibility(View.VISIBLE);
		}else
		{
			mConvertUserView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.register_SignMeUpButton)
		{
			gotoRegister();
		}else if(v.getId() == R.id.register_close)
		{
			setResult(RESULT_CANCELED);
    		finish();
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

		switch(item.getItemId())
		{
			case R.id.sgame_menu_quit:
				// RESULT_EXIT differs from the RESULT_CANCELED sent by the close button, so the
				// caller can tell quitting from just leaving the form.
				setResult(AlveLix.RESULT_EXIT);
				finish();
				return true;
		}

        return super.onOptionsItemSelected(item);
    }
	
	public void gotoRegister() {
		// Ignore while a registration is already running.
		if (mAuthTask != null) {
			return;
		}
		mMsg = "";
		// Reset errors.
		mUserNameView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the register attempt.
		String username = mUserNameView.getText().toString();
		String password = mPasswordView.getText().toString();
		String password2 = mPasswordView2.getText().toString();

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
		
		if(!password.equals(password2))
		{
			mPasswordView.setError(getString(R.string.sgame_register_password_failed));
			focusView = mPasswordView2;
			cancel = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(username)) {
			mUserNameView.setError(getString(R.string.sgame_user_name_invalid_1));
			focusView = mUserNameView;
			cancel = true;
		}else if(username.length() < 6 || username.length() > 20) {
			mUserNameView.setError(getString(R.string.sgame_user_name_invalid_1));
			focusView = mUserNameView;
			cancel = true;
		}
		
		if (Config.SDK_MODE == "cuc_cuc") {
			String idCard = "";
			
			//Check valid email format
			String email = mEmail.getText().toString();
			// Only the presence of an @ is checked: "a@b" passes, "ab.com" fails.
			if (!email.contains("@")) {
				mEmail.setError("Email kh\u00f4ng h\u1ee3p l\u1ec7");
				focusView = mEmail;
				cancel = true;
			}
			
			idCard = mIdCardEditText.getText().toString();
			// Exactly 9 or 12 characters are accepted; an empty field or 10 characters is
			// rejected.
			if (TextUtils.isEmpty(idCard) || (idCard.length() != 9 && idCard.length() != 12)) {
				mIdCardEditText.setError("S\u1ed1 CMND kh\u00f4ng h\u1ee3p l\u1ec7");
				focusView = mIdCardEditText;
				cancel = true;
			}
		}
		// The checkStringPassword test runs only after every field check passes, and a failure
		// there shows a dialog instead of field errors.
		if(cancel) {
			// There was an error; don't attempt to register and focus the first form field with an error.
			focusView.requestFocus();
			
		}else if(!UtilFunction.checkStringPassword(username) || !UtilFunction.checkStringPassword(password) || !UtilFunction.checkStringPassword(password2))
		{
			//Neu trong username co dau cach
			MessageBox.Alert(this,this.getString(R.string.vega_not_allow_space));
			
		}else {
			// Show a progress spinner, disable all button and send Request.
			mLoginStatusMessageView.setText(R.string.sgame_registering);
			showProgress(true);
			// Send Request.
			loginStatus = LoginStatus.sendingRequest;
			
			//Dang ky account
			mAuthTask = new UserLoginTask();
			// The task starts before the request is sent; if a callback arrives first, the loop
			// finds the final status and does not wait.
			mAuthTask.execute((Void) null);
			
			// The checkbox state is passed along even when the checkbox is hidden, in which case
			// it keeps its layout default.
			Connection.RegisterSgameAccount(username, password,mEmail.getText().toString(),"",mConvertUserView.isChecked(), new Connection.IRequestHandler() {
				@Override
				public void onError(com.alvelix.slauncher.android.lang.Error error, String details) {
					// A null error leaves mMsg empty, so the failure toast then has no text.
					if(error != null)
					{
						mMsg = error.toString();
					}
					loginStatus = LoginStatus.loginFailed;
				}
				@Override
				public void onComplete(RequestResult result) {
					loginStatus = LoginStatus.loginSucces;
				}
			});

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		// true hides the form and shows the status view; false restores the form after the task
		// ends.
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		
		ViewGroup vg = (ViewGroup) findViewById(R.id.LoginLinearLayout1);
		vg.refreshDrawableState();
	}

	/**
	 * Waits in the background until the register request has finished.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Polls once a second; an interrupt only cuts one sleep short, and the loop keeps
			// going until a callback moves the status off sendingRequest.
			while(loginStatus == LoginStatus.sendingRequest) {
				try {
					// Poll until the request handler updates the status.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					
				}
			}
			// Any other state, including loginFailed, counts as failure.
			if(loginStatus == LoginStatus.loginSucces)
			{
				return true;
			}else
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Runs on the UI thread; clearing mAuthTask lets gotoRegister start another attempt.
			mAuthTask = null;
			showProgress(false);
			
			if (success) {
				setResult(AlveLix.RESULT_OK);
	    		finish();
			} else {
				
				Toast.makeText(mLoginActivity, mMsg, Toast.LENGTH_LONG).show();
				mPasswordView.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing here too keeps a cancelled task from blocking later attempts.
			mAuthTask = null;
			showProgress(false);
		}
	}
}
