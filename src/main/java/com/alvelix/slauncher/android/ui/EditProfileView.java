/*
 * Shows and edits the signed-in user's profile: text fields, an avatar upload and a way back to
 * the community screen. UpdateView copies the current user from Connection into the widgets when
 * the view is built and on every resume. onClick either checks and sends the changed fields, opens
 * an image picker, or goes back. A picked image returns through onActivityResult, is resized and
 * shown, and is uploaded on a worker thread; the returned URL is then saved to the user record
 * through the payment API. Network results reach the UI through mHandler or runOnUiThread, and the
 * shared User object is updated in place as results arrive.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.RequestResult;
import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.network.PaymentApi;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.slauncher.android.util.MessageBox;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.IOUtils;
import com.alvelix.util.ImageLoader;
import com.alvelix.util.Utils;

public class EditProfileView extends Fragment implements OnClickListener
{
	/**
	 * Request code for the gallery pick started in onClick; onActivityResult ignores results with
	 * any other code.
	 */
	private static final int RESULT_LOAD_IMAGE = 100;
	
	FragmentActivity mContext;
	PaymentApi mApi;
	Handler mHandler;
	ImageView imgAvatar; 
	EditText txtDisplayName;
	TextView tvUserName;
	EditText txtEmail;
	EditText txtMobile;
	EditText txtIdcard;
	Button btnUpdate;
	Button btnGoBack;		
	Button btnSelectPicture;
	TextView messageText;
	ProgressDialog dialog = null;
	
	ImageLoader mImageLoader;
	/**
	 * Local file path of the last picked image after resizing; it is shown as the avatar when the
	 * user has no avatar URL.
	 */
	String mPicturePath;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens, so the focused field
        // stays visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mContext = getActivity();     
        mImageLoader = new ImageLoader(mContext);       
        mApi = Connection.getPaymentApi();
        // Created in onCreate, so it is bound to the main looper. Network callbacks post here, and
        // the messages reach AlveLixHandler on the UI thread.
        mHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		AlveLixHandler.handleMessage(getActivity(), msg);
        	}
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	ViewGroup frame = (ViewGroup)inflater.inflate(R.layout.sgame_editprofile, container, false);
        
        imgAvatar = (ImageView)frame.findViewById(R.id.ivAvatar);
        tvUserName = (TextView) frame.findViewById(R.id.tvUserName);
        txtDisplayName  = (EditText) frame.findViewById(R.id.txtDisplayName);
        txtEmail = (EditText) frame.findViewById(R.id.txtEmail);
        txtMobile = (EditText) frame.findViewById(R.id.txtMobile);
        txtIdcard = (EditText) frame.findViewById(R.id.txtIdcard);
        btnUpdate = (Button)frame.findViewById(R.id.btnSaveProfile);
        btnGoBack = (Button)frame.findViewById(R.id.btnProfileEditBack);
        btnSelectPicture = (Button)frame.findViewById(R.id.btnTakePicture);
        messageText = (TextView)frame.findViewById(R.id.tvMessage);
                
        mApi = Connection.getPaymentApi();
        
        messageText.setText("");
        
        btnUpdate.setOnClickListener(this);
        btnGoBack.setOnClickListener(this);
        btnSelectPicture.setOnClickListener(this);
        
        UpdateView();
    	return frame;    	
    }
    	
    /**
     * An avatar URL on the user wins over the local picked path. With no user, the text fields are
     * cleared but the avatar image is left as it was.
     */
    void UpdateView()
    {
	    User user = Connection.getCurrentUser();
	    if (user != null)
	    { 
	    	tvUserName.setText(user.username);
	    	txtDisplayName.setText(user.displayname);    
	    	txtEmail.setText(user.email);
	    	txtMobile.setText(user.phone);
	    	txtIdcard.setText(user.idcard);
	    	
	    	if (!Utils.isEmpty(user.avatar))
	    		mImageLoader.DisplayImage(user.avatar, imgAvatar);
	    	else
	    		if (!Utils.isEmpty(mPicturePath))
	    		{
	    			mImageLoader.DisplayImage(mPicturePath, imgAvatar);
	    		}	    	
	    }
	    else
	    {
	    	tvUserName.setText("");
	    	txtDisplayName.setText("");
	    	txtEmail.setText("");
	    	txtMobile.setText("");
	    	txtIdcard.setText("");
	    }
    }
    
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	// Refreshing here rewrites every text box from the User object, so unsaved typing is
    	// replaced when the fragment resumes.
    	UpdateView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Only a successful pick under RESULT_LOAD_IMAGE that comes with an Intent is handled; a
        // cancelled pick changes nothing.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) 
        {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};             
            try
            {
            	// The content URI is turned into a file path by reading the MediaStore DATA column
            	// of its first row. Exceptions thrown here on the main thread, such as from a null
            	// cursor, end in the catch below with the failure text.
            	Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor.moveToFirst())
                {
	                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                mPicturePath = cursor.getString(columnIndex);	                
	                // The path is replaced by the resized copy's path, with 128 passed as the
	                // size. The preview, the local avatar and the upload therefore all use the
	                // resized file.
	                mPicturePath = mImageLoader.ResizeImage(mPicturePath, 128);
	                mImageLoader.DisplayImage(mPicturePath, imgAvatar);
	                
	                User user = Connection.getCurrentUser();
	                // Setting the local path now lets UpdateView show the new picture before the
	                // server URL is known; a successful upload overwrites it below.
	                if (user != null)
	                	user.avatar = mPicturePath;
	                
	                //upload
	                dialog = ProgressDialog.show(mContext, "", "Uploading file...", true);
	                
	                //creating new thread to handle Http Operations
	                new Thread(new Runnable() {
	                          // Runs the upload off the main thread; widget updates are posted
	                          // back with runOnUiThread.
	                          public void run() {	                        	  
	                	    	mContext.runOnUiThread(new Runnable() {
	                        	  @Override
	                              public void run() {
	                                  messageText.setText("uploading started.....");
	                              }
	                          });  
	                	    
	                	    RequestResult response = new RequestResult();
	                        // The URL carries size=128, matching the resize above, and the current
	                        // session id from the payment API.
	                        String url = String.format("%s/upload/photo?size=128&sess_id=%s&version=1", AlveLix.getConfig().getSocialUrl(), mApi.getSessionId());
	                        // uploadFile returns the HTTP status and fills response with the
	                        // parsed reply.
	                        int result = IOUtils.uploadFile(mPicturePath, url, response);
	                        // On status 200, response.code becomes the reply's err_code, and
	                        // optInt yields 0 if the key is absent. It becomes -2 when a 200 came
	                        // without parsed values, and -1 for any other status. Example: status
	                        // 200 with err_code 0 and a url gives code 0 and leads to the avatar
	                        // update request.
	                        if (result == 200)
	                        {
	                        	if (response.values != null)
	                        		response.code = response.values.optInt("err_code");
	                        	else
	                        		response.code = -2;
	                        	
	                        	User user = Connection.getCurrentUser();
	    		                // The profile record changes only when the reply has a non-empty
	    		                // url; that server URL replaces the local path on the User and is
	    		                // sent as the avatar field.
	    		                if (user != null && response.values != null && !Utils.isEmpty(response.values.optString("url")))
	    		                {
	    		                	user.avatar = response.values.optString("url");
	    		                	
	    		                	StringNameValueMap params = new StringNameValueMap();
	    		    		    	params.Add("uid", user.uid);
	    		    		    	params.Add("avatar", user.avatar);
	    		    		    	
	    		    		    	// The updateUser result is reported separately through
	    		    		    	// mHandler and does not affect the upload text set below.
	    		    		    	mApi.updateUser(user.uid, params, new AsyncHttpResponseHandler(){
	    		    		            @Override
	    		    		            public void onSuccess(RequestResult result, String data) 
	    		    		            {	
	    		    		            	// Handler message shapes used here: MSG_STRINGID carries a
	    		    		            	// success string resource id in arg1, and ERROR_MSG carries
	    		    		            	// the error code in arg1 and the message in obj.
	    		    		            	if (result.code == ErrorMap.SUCCESS.getCode())
	    		    		            	{		    		            		 
	    		    		            		mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.MSG_STRINGID, R.string.sgame_success, 0));
	    		    		            	}
	    		    		            	else
	    		    		            		mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, result.code, 0, result.message));
	    		    		            }
	    		    		            
	    		    		            @Override
	    		    		            public void onFailure(com.alvelix.slauncher.android.lang.Error error, String data, String url)
	    		    		            {	    		    		                
	    		    		            	mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, error.toString()));	    		    		                
	    		    		            }
	    		    		        }, false);	                        	
	    		                }
	                        }
	                        else
	                        	response.code = -1;
	                        
	            	        dialog.dismiss();
	            	        // The status text depends only on response.code from the upload step:
	            	        // 0 shows the first message, and any other value shows the second.
	            	        mContext.runOnUiThread(new Runnable() {
	                      	  @Override
	                            public void run() {
	                      		  if (response.code == 0)
	                      			  messageText.setText("T\u1ea3i file l\u00ean server th\u00e0nh c\u00f4ng");
	                      		  else
	                      			 messageText.setText("T\u1ea3i file l\u00ean server l\u1ed7i");
	                            }
	                        });  
	                          }
	                        }).start();
                }
                cursor.close();
            }
            catch (Exception e)
            {
            	// Same text as a non-zero upload code.
            	messageText.setText("T\u1ea3i file l\u00ean server l\u1ed7i");
            }
          
        }  		
    }
    
	@Override
	public void onClick(View v) 
	{	
	    User user = Connection.getCurrentUser();
	    // With no current user, every button, Back included, does nothing.
	    if (user != null)
	    {        
	    	int id = v.getId();
	    	messageText.setText("");
	    	
		    if (id == R.id.btnSaveProfile)
			{
		    	final String displayname = txtDisplayName.getText().toString();
		    	final String email = txtEmail.getText().toString();
		    	final String phone = txtMobile.getText().toString();
		    	final String idcard = txtIdcard.getText().toString();
		    	
		    	// An empty email or phone passes. A non-empty value must pass its format check, or
		    	// an alert is shown and nothing is sent.
		    	if (email.length() > 0 && !Utils.isValidEmail(email))
					MessageBox.Alert(mContext, mContext.getString(R.string.sgame_email_invalid));
				else
					if (phone.length() > 0 && !Utils.isMobileNumber(phone))
						MessageBox.Alert(mContext, mContext.getString(R.string.sgame_phone_invalid));				
					else
					{
						// Only fields that differ from the stored User and are non-empty are
						// added, so clearing a box never clears the value on the server. If
						// nothing changed, updateUserInfo is still called with an empty map.
						StringNameValueMap params = new StringNameValueMap();
				    	if (!phone.equals(user.phone) && phone.length() > 0)
				    		params.Add("phone", phone);
				    	
				    	if (!displayname.equals(user.displayname) && displayname.length() > 0)
				    		params.Add("fullname", displayname);
				    	
				    	if (!email.equals(user.email) && email.length() > 0)
				    		params.Add("email", email);
				    	
				    	if (!idcard.equals(user.idcard) && idcard.length() > 0)
				    		params.Add("idcard", idcard);
				    	
				    	Connection.updateUserInfo(params, new Connection.IRequestHandler(){
				    		@Override
				    		public void onComplete(RequestResult result)
				    		{
				    			if (result.code == ErrorMap.SUCCESS.getCode())
				            	{			    				
				            		User user = Connection.getCurrentUser();
				            		// status is a bit mask of the fields the server applied: 0x1
				            		// display name, 0x2 email, 0x4 phone, 0x8 id card. For example
				            		// "5" sets 0x1 and 0x4, so only displayname and phone are
				            		// copied into the User. A missing status leaves the local User
				            		// unchanged.
				            		String value = result.values.optString("status");
				    				if (!Utils.isEmpty(value))
				    				{
			                    		int status = Integer.parseInt(value);
			                    		if ((status & 0x1) != 0)
			                    			user.displayname = displayname;
			                    		if ((status & 0x4) != 0)
			                    			user.phone = phone;
			                    		if ((status & 0x2) != 0)
			                    			user.email = email;
			                    		if ((status & 0x8) != 0)
			                    			user.idcard = idcard;
				    				}
			                    		
				    				// After success, the screen switches to the community UI with
				    				// argument 1, posted to the UI thread.
				    				mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.MSG_STRINGID, R.string.sgame_success, 0));
				    				mContext.runOnUiThread(new Runnable(){
				                		@Override
				                		public void run() {	                				                         
									        AlveLixService.showCommunityUI(mContext, 1);
				                		}
				                  });
				            	}
				            	else
				            		mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, result.code, 0, result.message));
				    		}
				    		
				    		@Override
				    		public void onError(final com.alvelix.slauncher.android.lang.Error error, String url)
				    		{
				            	mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, error.toString()));	    		    		                
				        	}
				    	});
					}
			}
		    else if (id == R.id.btnTakePicture)
		    {
		    	// Opens the external-storage image picker; the choice is expected back in
		    	// onActivityResult under RESULT_LOAD_IMAGE.
		    	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE);
		    }
		    
		    else if (id == R.id.btnProfileEditBack)
		    	AlveLixService.showCommunityUI(mContext, 1);
	    }	
	}
}
