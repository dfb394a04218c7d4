/*
 * Shows the signed-in user's profile (avatar, names, phone, email, ID card and cash) and turns
 * taps on its rows and buttons into navigation commands on the home activity. onCreate makes the
 * image loader and a handler that passes messages to AlveLixHandler. onCreateView inflates the
 * layout and keeps references to its views. UpdateView fills those views from Connection's current
 * user on every resume and after a REFRESH_REQUEST result, so onCreateView must have run before
 * it. onClick maps the tapped view's id to a side-menu command id, or opens the register screen
 * for account linking.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelix.Config;
import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.Credentials;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.ImageLoader;
import com.alvelix.util.Utils;

@SuppressLint("HandlerLeak")
public class ProfileView extends Fragment implements View.OnClickListener
{
	static String TAG = "ProfileView";

	ViewGroup mFrame;
	ImageView ivAvatar;
	Handler mHandler;
	
	TextView txtUserName;
	TextView txtDisplayName;
	TextView txtCash;
	TextView txtMobile;
	TextView txtEmail;
	TextView txtIdCard;
	TextView txtSlogan;
	
	/**
	 * Built in onCreate with the activity, and used only to load the avatar from the user's avatar
	 * value.
	 */
	ImageLoader mImageLoader;
	/**
	 * Activity captured in onCreate, used later as the Intent context when opening the register
	 * screen.
	 */
	Activity mContextRef;
	
	//Request handler
	AsyncHttpResponseHandler mRequestHandler;
	User mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContextRef = getActivity();
		mImageLoader = new ImageLoader(mContextRef);
		// The handler belongs to the thread that runs onCreate, and getActivity() is read each
		// time a message arrives.
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				AlveLixHandler.handleMessage(getActivity(), msg);
			}
		};
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mFrame = (ViewGroup)inflater.inflate(R.layout.sgame_profile, container, false);
            
        ivAvatar = (ImageView)mFrame.findViewById(R.id.ivAvatar);
        txtSlogan = (TextView)mFrame.findViewById(R.id.tvStatus);
        txtUserName = (TextView)mFrame.findViewById(R.id.tvUserName); 
        txtDisplayName = (TextView)mFrame.findViewById(R.id.tvDisplayName);
		
		txtCash = (TextView)mFrame.findViewById(R.id.tvProfileCash);
		txtMobile = (TextView)mFrame.findViewById(R.id.tvProfileMobile);
		txtEmail = (TextView)mFrame.findViewById(R.id.tvProfileEmail);
	    txtIdCard = (TextView)mFrame.findViewById(R.id.tvProfileIdCard);
	    
    	// When the config flag does not match, the add-card row gets no listener and tapping it
    	// does nothing.
    	if(Config.SHOW_BTN_ADD_CARD_ADD_COIN_IN_PROFILE == "YES"){
    		View gAddCard = mFrame.findViewById(R.id.grpProfileAddCard);
    		gAddCard.setOnClickListener(this);
    	}

	    View gEmail = mFrame.findViewById(R.id.grpProfileEmail);
	    gEmail.setOnClickListener(this);
	    
	    View gCash = mFrame.findViewById(R.id.grpProfileCash);
	    
	    // The cash row is clickable only under the same flag as the add-card row.
	    if(Config.SHOW_BTN_ADD_CARD_ADD_COIN_IN_PROFILE == "YES"){
		    gCash.setOnClickListener(this);
	    }
	    
	    View gMobile = mFrame.findViewById(R.id.grpProfileMobile);
	    gMobile.setOnClickListener(this);
	    
	    View gIdCard = mFrame.findViewById(R.id.grpProfileIdCard);
	    gIdCard.setOnClickListener(this);

	    // Logout and change-password are wired whatever the config says.
	    mFrame.findViewById(R.id.btnProfileLogout).setOnClickListener(this);
	    mFrame.findViewById(R.id.btnProfileChangePass).setOnClickListener(this);
	    
        return mFrame;
	}
	

	/**
	 * With no current user, every text view keeps whatever it showed before, but the account-link
	 * section below still runs. Cash is shown in thousands by integer division, for example 25500
	 * becomes "25VXu". The cash text is cleared when the user's field mask says cash has not been
	 * loaded.
	 */
	void UpdateView()
	{
		mUser = Connection.getCurrentUser();
		if(mUser != null)
		{
			txtUserName.setText(mUser.username);
			txtDisplayName.setText(mUser.displayname);
			
            // An empty avatar value falls back to the bundled default drawable instead of calling
            // the loader.
            if (!Utils.isEmpty(mUser.avatar))
            	mImageLoader.DisplayImage(mUser.avatar, ivAvatar);
            else
            	ivAvatar.setImageResource(R.drawable.sgame_avatar_default);

            // Empty phone, email and ID card values show their label strings as placeholders.
            if (!Utils.isEmpty(mUser.phone))
            	txtMobile.setText(mUser.phone);
            else
        		txtMobile.setText(R.string.sgame_menu_mobile_number);
            
            if (!Utils.isEmpty(mUser.email))
            	txtEmail.setText(mUser.email);
            else
        		txtEmail.setText(R.string.sgame_email);
            
            if (!Utils.isEmpty(mUser.idcard))
            	txtIdCard.setText(mUser.idcard);
            else
        		txtIdCard.setText(R.string.sgame_menu_idcard);
            
            // bit 2 of the field mask: cash value is loaded
            if ((mUser.getFieldMask() & User.FIELD_CASH) != 0)
            	txtCash.setText(Integer.toString(mUser.cash/1000)+"VXu");
            else
            	txtCash.setText("");
            
		}

 		// The link row is made clickable every time, but it is only visible for device-id or
 		// Facebook credentials, compared case-insensitively. Null credentials hide it.
 		Credentials credentials = Connection.getCredentials();
 		// The lookup can return null when the layout has no such row, and then this step is
 		// skipped.
 		View l = mFrame.findViewById(R.id.layoutAccountLink);
 		if(l != null)
 		{

 			l.setOnClickListener(this); 
 			if(credentials != null && (Connection.ACCOUNT_DEVICEID.equalsIgnoreCase(credentials.userType)|| Connection.ACCOUNT_FACEBOOK.equalsIgnoreCase(credentials.userType)))
 				l.setVisibility(View.VISIBLE);
 			else
 				l.setVisibility(View.GONE);
 		}
	}

    @Override
    public void onResume() 
    {
            super.onResume();
            // Reading the user again on each resume shows changes made on other screens.
            UpdateView();  
    }

	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    // Every branch that reaches the navigation call sets cmdid. The call casts the main
	    // activity to AlveLixHomeActivity.
	    int cmdid;
	    // Quick-purchase data is reset before going to add-coins, so that screen starts without a
	    // previously chosen item.
	    if (id == R.id.btnProfileCash || id == R.id.grpProfileCash)
	    {
	    	//Add Cash in Profile
			Connection.getDataQuickPurchase().resetData();
	    	cmdid = R.id.sgame_menu_addcoins;
	    }
	    else if (id == R.id.btnProfileEmail || id == R.id.btnProfileMobile || id == R.id.btnProfileIdCard
	    		|| id == R.id.grpProfileEmail || id == R.id.grpProfileMobile || id == R.id.grpProfileIdCard)
	    {
	    	//Edit Account info
	    	cmdid = R.id.sgame_menu_account;
	    }
	    else if (id == R.id.btnProfileLogout)
	    {
	    	//Logout
	    	cmdid = R.id.sgame_menu_logout;
	    }
	    else if (id == R.id.grpProfileAddCard)
	    {
	    	cmdid = R.id.sgame_menu_paycards;
	    }
	    else if (id == R.id.btnProfileChangePass)
	    {
	    	//Change Password
	    	cmdid = R.id.sgame_menu_change_password;
	    }
	    else
	    {
	    	// The account-link row starts the register screen with the extra "AccountLink"="1"
	    	// under LOGIN_REQUEST. Any other id does nothing.
	    	if (id == R.id.layoutAccountLink)
	    	{
	    		Intent intentRegister = new Intent(mContextRef,
						AlveLixRegisterActivity.class);
	    		intentRegister.putExtra("AccountLink","1");
				startActivityForResult(intentRegister, AlveLix.LOGIN_REQUEST);
	    	}
	    	// Returning here keeps the navigation call from running without a command id.
	    	return;
	    }
	    
	    ((AlveLixHomeActivity)(AlveLix.getMainActivity())).onSideNavigationItemClick(cmdid,"");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only REFRESH_REQUEST triggers a redraw. The LOGIN_REQUEST result from the account-link
		// screen gets no handling here.
		if(requestCode == AlveLix.REFRESH_REQUEST)
		{
			UpdateView();
		}
	}
}
