/*
 * Runs a two-step mobile-number sign-in screen and hands its outcome back to the calling activity
 * as a result code. The register button sends the number to Connection.VerifyUserMobile, and a
 * reply with code -8 swaps the register button for the verify button and makes the code group
 * visible. The verify button, or the editor action on the code field, sends the number and code
 * through Connection.RegisterOpenIdUser. A success code from either request closes the activity
 * with RESULT_FIRST_USER. Request callbacks store their text and code in mMsg and mErrCode, then
 * post a runnable that reads those fields back to update views on the UI thread.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.MLog;
import com.alvelix.network.Credentials;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.Utils;

public class MobileLoginActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "SgameLogin";

	private Button mBtnRegisterMobile;
	private Button mBtnVerifyMobile;
	/**
	 * Holds this activity so the anonymous callbacks can pass it as the Toast context.
	 */
	MobileLoginActivity mLoginActivity;
	/**
	 * Written by request callbacks and read later by the runnables they post, so a runnable shows
	 * whatever value the field holds when it actually runs.
	 */
	String mMsg = null;
	/**
	 * Holds the last result or error code; gotoRegister's runnable compares it with -8 to decide
	 * whether to show the verification step.
	 */
	int mErrCode;
	View mGroupVerifyCode;
	// UI references.
	private EditText mMobileView;
	private EditText mVerifyCodeView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mLoginActivity = this;

		setContentView(R.layout.sgame_login_mobile);

		mMobileView = (EditText) findViewById(R.id.MobileEditText);

		mVerifyCodeView = (EditText) findViewById(R.id.VerifyCodeEditText);
		mVerifyCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// Both the layout's own action id and IME_NULL, which a hardware Enter key
				// produces, submit the code, so the keyboard path matches the verify button.
				if (id == R.id.login || id == EditorInfo.IME_NULL)
				{
					gotoLogin();
					return true;
				}
				return false;
			}
		});
		mGroupVerifyCode = findViewById(R.id.llVerifyCode);
		Credentials credentials = Connection.getCredentials();
		if (credentials != null)
		{
			// Only a stored mobile account prefills the number. The text before the first
			// underscore is used, so "12345_xyz" becomes "12345". A token starting with '_' (pos
			// 0), or one with no underscore, is shown whole.
			if (Connection.ACCOUNT_MOBILE.equalsIgnoreCase(credentials.userType))
			{
				String name = credentials.getOAuthToken();
				int pos = name.indexOf('_');
				if (pos > 0)
				{
					name = name.substring(0, pos);
				}
				mMobileView.setText(name);
			}
		}

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
		mBtnRegisterMobile = (Button) findViewById(R.id.btnRegisterMobile);
		mBtnRegisterMobile.setOnClickListener(this);
		mBtnVerifyMobile = (Button) findViewById(R.id.btnVerifyMobile);
		mBtnVerifyMobile.setOnClickListener(this);
		findViewById(R.id.MobileLogin_Close).setOnClickListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View view)
	{
		// Three buttons share this listener and are told apart by view id; any other id is
		// ignored.
		if (view.getId() == R.id.btnRegisterMobile)
		{
			gotoRegister();
		}
		else
			if (view.getId() == R.id.btnVerifyMobile)
			{
				gotoLogin();
			}
			else
				if (view.getId() == R.id.MobileLogin_Close)
				{
					// Close reports RESULT_CANCELED, while the menu quit below reports
					// AlveLix.RESULT_EXIT, so the caller receives a different code from each.
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sgame_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			case (R.id.sgame_menu_quit):
				setResult(AlveLix.RESULT_EXIT);
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Checks only that a number was entered, then submits the number and the verification code; an
	 * empty code is still sent.
	 */
	public void gotoLogin()
	{
		mMsg = "";
		mMobileView.setError(null);
		mVerifyCodeView.setError(null);

		String acc = mMobileView.getText().toString();
		String verifyCode = mVerifyCodeView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// An empty number only flags the field and moves focus to it; no request is made.
		if (TextUtils.isEmpty(acc))
		{
			mMobileView.setError(getString(R.string.sgame_user_name_invalid_1));
			focusView = mMobileView;
			cancel = true;
		}

		if (cancel)
		{
			focusView.requestFocus();
		}
		else
		{
			mLoginStatusMessageView.setText(R.string.sgame_logging_in);
			showProgress(true);

			Connection.RegisterOpenIdUser(null, acc, "mobile", verifyCode, "", new Connection.IRequestHandler()
			{
				@Override
				public void onError(com.alvelix.slauncher.android.lang.Error error, String extra)
				{
					// Cleared first so that a null error produces no toast.
					mMsg = null;
					if (error != null)
					{
						mMsg = error.toString();
						mErrCode = error.getCode();
					}
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Any login error returns the screen to its first step: the register
							// button comes back, and the verify button and code group are hidden.
							mBtnRegisterMobile.setVisibility(View.VISIBLE);
							mBtnVerifyMobile.setVisibility(View.GONE);
							mGroupVerifyCode.setVisibility(View.GONE);

							showProgress(false);
							if (mMsg != null)
								Toast.makeText(mLoginActivity, mMsg, Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onComplete(RequestResult result)
				{
					try
					{
						mMsg = result.message;
						mErrCode = result.code;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showProgress(false);
								if (!Utils.isEmpty(mMsg))
									Toast.makeText(mLoginActivity, mMsg, Toast.LENGTH_LONG).show();
							}
						});
						// On success the activity finishes with RESULT_FIRST_USER. The toast
						// runnable was already posted before this.
						if (result.code == ErrorMap.SUCCESS.getCode())
						{
							User user = Connection.getCurrentUser();
							String userName = user.username;
							MLog.d("userName: ", userName);
							setResult(Activity.RESULT_FIRST_USER);
							finish();
						}
					}
					catch (Exception e)
					{
						// Any exception in this block, for example a null current user, is only
						// logged, and the activity then stays open.
						Log.d(TAG, "Not send SgameReceiver. error: " + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Validates the number the same way gotoLogin does, then sends it through VerifyUserMobile;
	 * the verification code field is not read here.
	 */
	public void gotoRegister()
	{
		mMsg = "";
		mMobileView.setError(null);
		mVerifyCodeView.setError(null);

		String acc = mMobileView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(acc))
		{
			mMobileView.setError(getString(R.string.sgame_user_name_invalid_1));
			focusView = mMobileView;
			cancel = true;
		}

		if (cancel)
		{
			focusView.requestFocus();
		}
		else
		{
			mLoginStatusMessageView.setText(R.string.sgame_logging_in);
			showProgress(true);

			Connection.VerifyUserMobile(acc, new Connection.IRequestHandler()
			{
				@Override
				public void onError(com.alvelix.slauncher.android.lang.Error error, String extra)
				{
					if (error != null)
					{
						mMsg = error.toString();
						mErrCode = error.getCode();
					}
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showProgress(false);
							if (mMsg != null)
								Toast.makeText(mLoginActivity, mMsg, Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onComplete(RequestResult result)
				{
					mMsg = result.message;
					mErrCode = result.code;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Code -8 from this request moves the screen to the verification step;
							// other codes leave the buttons as they are.
							if (mErrCode == -8)
							{
								mBtnRegisterMobile.setVisibility(View.GONE);
								mBtnVerifyMobile.setVisibility(View.VISIBLE);
								mGroupVerifyCode.setVisibility(View.VISIBLE);
							}

							showProgress(false);
							if (!Utils.isEmpty(mMsg))
								Toast.makeText(mLoginActivity, mMsg, Toast.LENGTH_LONG).show();
						}
					});

					// A success code here closes the activity with RESULT_FIRST_USER straight
					// away, without the verification step.
					if (result.code == ErrorMap.SUCCESS.getCode())
					{
						User user = Connection.getCurrentUser();
						String userName = user.username;
						MLog.d("userName: ", userName);
						setResult(Activity.RESULT_FIRST_USER);
						finish();
					}
				}
			});

		}
	}

	private void showAlert(String title, String message, DialogInterface.OnClickListener onClickListener)
	{
		// Builds and shows a dialog whose single negative button, labelled OK, calls the given
		// listener.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton("OK", onClickListener).show();
	}

	private void showProgress(final boolean show)
	{
		// Swaps the form and the status panel so that only one is visible. Every request path
		// pairs showProgress(true) with showProgress(false) in each callback's runnable.
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		ViewGroup groupLogin = (ViewGroup) findViewById(R.id.LoginLinearLayout1);
		groupLogin.refreshDrawableState();
	}

}
