/*
 * Composes an invitation and sends it to a comma-separated list of recipients, as SMS for phone
 * numbers and by e-mail for addresses. onCreateView fills the message box, and the picker button
 * opens a contacts list whose result fills the recipient box. Any other click checks both boxes
 * and calls SendMessage. Each SMS part carries a broadcast of ACTION_SMS_SENT, which the receiver
 * registered in onCreate turns into a status line and an error count; onDestroy unregisters it.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;
import com.alvelix.util.Utils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class FriendsInviteView  extends Fragment implements OnClickListener
{
	/**
	 * The sent-SMS PendingIntents and the receiver's filter both use this action, so the two must
	 * match.
	 */
	public static final String  ACTION_SMS_SENT = "com.alvelix.slauncher.SMS_SENT_ACTION";
	private Button mBtnSend;
	private Button mBtnPickFriends;
	private EditText mTxtMsg;
	private EditText mTxtFriends;    
    private TextView mStatusView;
    Activity mContext;
    /**
     * Number of failed SMS parts since the last SendMessage call, which resets it to 0.
     */
    int mErrorCount;
    /**
     * Static, so each instance's onCreate replaces the handler seen by any earlier instance.
     */
    static Handler mHandler;
    BroadcastReceiver mSentReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // SET_TEXTVIEW puts the String in obj into the message box. Every other message goes to
        // AlveLixHandler.
        mHandler = new Handler(){
        	public void handleMessage(Message msg){
        		switch (msg.what)
        		{
	        		case AlveLixHandler.SET_TEXTVIEW:
	        			mTxtMsg.setText((String)msg.obj);
	                    break;
	        		default:
	        			AlveLixHandler.handleMessage(getActivity(), msg);
	        			break;
	        	}   
        	}
        };
        
        mContext.registerReceiver(mSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              String s = null;
              boolean isError = true;
              // getResultCode reports the radio result for one message part. Only RESULT_OK counts
              // as success, and an unlisted code leaves s null and shows the error colour.
              switch (getResultCode()) {
                case Activity.RESULT_OK:
                  s = "Message sent!";
                  isError = false;
                  break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                  s = "Error.";
                  break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                  s = "Error: No service.";
                  break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                  s = "Error: Null PDU.";
                  break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                  s = "Error: Radio off.";
                  break;
              }
              if (isError) {
                mErrorCount++;
              }
              mStatusView.setText(s);
              mStatusView.setTextColor(isError ? Color.RED : Color.GREEN);
              
            }
          }, new IntentFilter(ACTION_SMS_SENT));
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mContext.unregisterReceiver(mSentReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	ViewGroup frame = (ViewGroup)inflater.inflate(R.layout.sgame_friend_invite, container, false);
        
    	mTxtMsg = (EditText)frame.findViewById(R.id.sgame_invite_message);
        mTxtFriends = (EditText)frame.findViewById(R.id.sgame_invite_friends);
        
        mBtnSend = (Button) frame.findViewById(R.id.btnFriendInvite);
        mBtnSend.setOnClickListener(this);
        mBtnPickFriends = (Button) frame.findViewById(R.id.btnFriendSelect);
        mBtnPickFriends.setOnClickListener(this);
        
        mStatusView = (TextView) frame.findViewById(R.id.sgame_sms_status); 
        
        // The hosting activity's "message" extra wins. Otherwise the invite template is filled
        // from the current app's game, taken from the cache first and then from Game.curGame.
        // With neither, the box stays empty.
        Intent intent = mContext.getIntent();
        Bundle data = intent.getExtras();
        String message = null;
        if (data != null)
        	message = data.getString("message");

        if (!Utils.isEmpty(message))
        	mTxtMsg.setText(message);
        else
        {        
        	AppData appData = Connection.getAppData();    	
        	if (appData != null)
        	{
	        	Game game = Game.getCache(appData.getAppId());
	        	if (game == null)
	        		game = Game.curGame;
	        	
	        	if (game != null)
	        	{
		        	String strInviteMsg = getText(R.string.sgame_invite_message).toString();	    		
		        	// The template is filled with the game name and its default link, from
		        	// getLink(null).
		        	strInviteMsg = String.format(strInviteMsg, game.name, game.getLink(null));
		            mTxtMsg.setText(strInviteMsg);
	        	}   
        	}
        }            
    	return frame;    	
    }
    	
	@Override
	public void onClick(View v) 
	{
		// Any click not on the picker button is treated as Send, and both boxes must be non-empty
		// first.
		if (v.getId() == R.id.btnFriendSelect)
		{	
			Intent intent = new Intent(getActivity(), ContactsListActivity.class);
			getActivity().startActivityForResult(intent, AlveLix.SHOW_FRIENDS_PICKER);
		}
		else
	    if (TextUtils.isEmpty(mTxtFriends.getText()))
	        Toast.makeText(mContext, "Please enter a message recipient.", Toast.LENGTH_SHORT).show();
	    else if (TextUtils.isEmpty(mTxtMsg.getText()))
	        Toast.makeText(mContext, "Please enter a message body.", Toast.LENGTH_SHORT).show();
	    else
	    {
	    	mTxtFriends.setEnabled(false);
	    	mTxtMsg.setEnabled(false);	      
	      
	    	// Recipients are split on commas only, so any spaces around an entry stay part of it.
	    	String[] recipients = mTxtFriends.getText().toString().split(",");
	    	SendMessage(recipients, mTxtMsg.getText().toString());
	    }
	}
	
	boolean SendMessage(String[] recipients, String textMessage) 
    {
      // Reset so the receiver counts errors for this batch only.
      mErrorCount = 0;

      boolean isError = recipients == null || Utils.isEmpty(textMessage);
      
      if (!isError) 
      {    	  
    	  ArrayList<String> emails = new ArrayList<String>();
    	  SmsManager sms = SmsManager.getDefault();
    	  
    	  // divideMessage splits the text into SMS-sized parts. One PendingIntent is built per
    	  // part because sendMultipartTextMessage takes a list matching the parts, and all of them
    	  // wrap the same ACTION_SMS_SENT intent.
    	  ArrayList<String> messages = sms.divideMessage(textMessage);
    	  Intent intent = new Intent(ACTION_SMS_SENT);
    	  ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
    	  for (int i = 0; i < messages.size(); i++)
    		  sentIntents.add(PendingIntent.getBroadcast(mContext, 0, intent, 0));
    	  
	  	  for (int i = 0; i < recipients.length; i++) 
	  	  {            
	  	
	          // Each entry is cut to the text after the first '/' and then before the first ']'.
	          // Example: "[X/0912345678]" becomes "0912345678]" and then "0912345678". An entry
	          // without these characters is used as it is.
	          String recipient = recipients[i];
		      int pos = recipient.indexOf('/');
		      if (pos >= 0)
		    	  recipient = recipient.substring(pos+1);
		      pos = recipient.indexOf(']');
		      if (pos >= 0)
		    	  recipient = recipient.substring(0, pos);
		
		      // A phone number gets the SMS parts and an address is queued for e-mail. Anything
		      // matching neither is skipped without notice.
		      if (Utils.isMobileNumber(recipient))		      
		            sms.sendMultipartTextMessage(recipient, null, messages, sentIntents, null);              
		      else if (Utils.isValidEmail(recipient))	
		    	  emails.add(recipient);		  		
	  	  	}

	  	  	// All e-mail recipients share one message with a fixed subject.
	  	  	if (emails.size() > 0)
	  	  	{
	  	  		String SUBJECT = "M\u1eddi b\u1ea1n";
                Utils.SendEmail(mContext, emails, SUBJECT, textMessage);            	  
            }                     
      	}

      return false;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == AlveLix.SHOW_FRIENDS_PICKER)
		{
			if (data != null)
			{
				ArrayList<String> list = data.getStringArrayListExtra("contacts");
				if (list != null)
				{
					// The list's toString form "[a, b]" loses its brackets, giving "a, b", which
					// onClick later splits on commas.
					String strList = list.toString().replace("[", "").replace("]", "");
					mTxtFriends.setText(strList);
				}
			}
		}
	}

}
