/*
 * Form for changing the current user's password. onClick checks the fields in order: the old
 * password must be longer than 3 characters, the new one longer than 4, both new entries must be
 * equal, and all three must pass UtilFunction.checkStringPassword. It stops at the first failure
 * with a toast or an alert. Only when every check passes does it show the wait overlay and call
 * PaymentApi.changePassword. The request callback posts a message to the static handler, which
 * shows it through AlveLixHandler and hides the overlay on the UI thread.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.network.PaymentApi;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.slauncher.android.util.MessageBox;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.UtilFunction;

public class ChangePassView extends Fragment implements View.OnClickListener {
	EditText txtOldPass, txtNewPass, txtNewPass2;
	Button btnChange, btnGoBack;
	PaymentApi mApi;
	Activity mCurActivity;
	/**
	 * Static; each onCreate replaces it, and callbacks post to whichever handler is current at
	 * that time.
	 */
	static Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCurActivity = getActivity();

		// Every message hides the wait overlay, so both the success (MSG_STRINGID) and failure (ERROR_MSG) posts
		// end the wait.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Simple handler for the most common messages
				AlveLixHandler.handleMessage(getActivity(), msg);
				setWaitScreen(false);
			}
		};
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_changepass, container, false);
		txtOldPass = (EditText) frame.findViewById(R.id.txtOldPass);
		txtNewPass = (EditText) frame.findViewById(R.id.txtNewPass);
		txtNewPass2 = (EditText) frame.findViewById(R.id.txtNewPass2);
		
		btnChange = (Button) frame.findViewById(R.id.btnPassChange);
		btnGoBack = (Button) frame.findViewById(R.id.btnPassBack);
		
		mApi = Connection.getPaymentApi();
		User user = Connection.getCurrentUser();
		// If no user is logged in when the view is created, the change button gets no listener, so
		// tapping it does nothing.
		if(user != null)
			btnChange.setOnClickListener(this);
		btnGoBack.setOnClickListener(this);
		return frame;
	}

	@Override
	public void onClick(View v) {
		// Back opens the community view with request code 1. AlveLixService switches the view in
		// place when this fragment is inside the current home activity.
		if (v.getId() == R.id.btnPassBack) {
	            AlveLixService.showCommunityUI(mCurActivity, 1);
		} else {
	        	User user = Connection.getCurrentUser();
	        	if(user != null)
	        	{
	        		String oldPass = txtOldPass.getText().toString();
	        		String newPass = txtNewPass.getText().toString();
	        		String newPass2 = txtNewPass2.getText().toString();
	        		Context context = getActivity();
	        		// Lengths: "abc" (3) fails and "abcd" (4) passes. The new password needs at
	        		// least 5 characters.
	        		if (oldPass.length() <= 3) 
	        		{
	        			Toast.makeText(context, context.getText(R.string.sgame_old_password_failed),Toast.LENGTH_SHORT).show();
	        			txtOldPass.setError(context.getText(R.string.sgame_old_password_failed));
	        		}
	        		else
	        		{
	        			// Clears an earlier error on the old-password field once that field
	        			// passes.
	        			txtOldPass.setError(null);
		        		if(newPass.length() <= 4)
		        		{
		        			Toast.makeText(context, context.getText(R.string.sgame_password_field),Toast.LENGTH_SHORT).show();
		        			txtNewPass.setError(context.getText(R.string.sgame_password_field));
		        		}
		        		else
		        		{
		        			// A mismatch shows only a toast; no error is set on a field.
		        			if(!newPass.equals(newPass2))
		        				Toast.makeText(context, context.getText(R.string.sgame_new_password_not_match),Toast.LENGTH_SHORT).show();
		        			else
		        			{
		        				if(UtilFunction.checkStringPassword(oldPass) == false ||  !UtilFunction.checkStringPassword(newPass)
		        					||  !UtilFunction.checkStringPassword(newPass2))
		        				{
		        					MessageBox.Alert(context, context.getString(R.string.vega_not_allow_space_pass));
		        				}
		        				else
		        				{
			        				// The overlay is shown before the request and hidden by the
			        				// handler once a result is posted.
			        				setWaitScreen(true);
			        				mApi.changePassword(user.username, oldPass, newPass, new AsyncHttpResponseHandler() {
										
										@Override
										public void onSuccess(RequestResult result, String method) {
											// Only SUCCESS counts as success. Any other code is
											// posted with the server's message.
											if(result.code == ErrorMap.SUCCESS.getCode())
											{
												mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.MSG_STRINGID, R.string.sgame_change_password_success, 0));
											}
											else
												mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, result.code, 0, result.message));
										}
										
										@Override
										public void onFailure(com.alvelix.slauncher.android.lang.Error result, String content, String method) {
											// Transport or API failures post the Error's code and
											// its text.
											mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, result.getCode(), 0, result.toString()));
											
										}
									},false);
		        				}
		        			}
		        		}
	        		}
	        	}
	    }
		
	}
	
	/**
	 * Does nothing without the fragment's view: getView() is null before onCreateView and after
	 * onDestroyView.
	 */
	public void setWaitScreen(boolean set) {
		
		View viewgroup = this.getView();
	    View view = viewgroup == null ? null : viewgroup.findViewById(R.id.change_pass_wait);

		if (view != null) {
			view.setVisibility(set ? View.VISIBLE : View.GONE);			
		}
	}
}
