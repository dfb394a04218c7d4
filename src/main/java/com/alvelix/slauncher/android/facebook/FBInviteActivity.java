/*
 * The activity lets a signed-in Facebook user pick friends, send them an app request carrying game
 * identifiers, keep an encrypted local list of invited friend names, and unlock gift packages as
 * the invite count crosses thresholds. Login and session callbacks feed updateUI, which enables
 * the post button. That button opens a friend picker fragment, and its Done handler sends the
 * selection through a request dialog. When the dialog returns a request id, the picked names join
 * invitedFriends, which is saved and shown again, and the milestone is recomputed. The gift button
 * sends the packages for milestones between giftMilestone and newGiftMilestone and saves the new
 * level on success.
 */
package com.alvelix.slauncher.android.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.LoginButton;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.WebDialog;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.SpinnerAdapter;
import com.alvelix.util.CryptoAES;
import com.alvelix.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FBInviteActivity extends FragmentActivity {

    /**
     * Names of every friend invited so far, loaded from the encrypted file in onCreate and grown
     * after each completed request; its size drives calcGiftMilestone.
     */
    private Set<String> invitedFriends;

    /**
     * Names from the latest picker selection, cleared and refilled on each Done; they join
     * invitedFriends only after the request dialog returns a request id.
     */
    private Set<String> newInvitedFriends;

    /**
     * Key under which pendingAction's enum name is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.AlveLix.slauncher:PendingAction";

    private Button btnPost;
	ArrayAdapter<String> mAdapter;

	protected Context mContext;

	ImageView imageView;
	
    private LoginButton loginButton;

    /**
     * POST_PHOTO makes handlePendingAction reopen the friend picker; NONE means there is nothing
     * to resume.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO
    }

    private UiLifecycleHelper uiHelper;
    /**
     * Routes each session state change reported through UiLifecycleHelper to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private EditText txtMessage;
    private TextView txtInvitedFriends;
    ListView mListInviteFriends; 
    private TextView greeting;    
    private PendingAction pendingAction = PendingAction.NONE;
    
    private ViewGroup controlsContainer;
    private GraphUser mUser;
    private Button btnAddGift;
    
    /**
     * giftMilestone is the level already rewarded and persisted; newGiftMilestone is the level the
     * current invite count reaches; gifts are sent for the levels in between.
     */
    private int giftMilestone = 0, newGiftMilestone = 0;
    /**
     * Entry i-1 holds the package string for milestone i; sendGiftToUser joins the needed entries
     * with commas.
     */
    ArrayList<String> mGiftTable;
    
    /**
     * Identifiers formatted into the request's data payload in onFriendPickerDone.
     */
    int mGameId, mPartnerId, mRefcode;
    String mPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist before the lifecycle methods below forward to it, and it invokes
        // callback on session changes.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

		Connection.DelectNetwork("203.0.113.67");
		
		// Five entries, one for each milestone from 1 to 5, which is the range calcGiftMilestone
		// returns above zero.
		mGiftTable = new ArrayList<String>();
		mGiftTable.add("1000:103");
		mGiftTable.add("1:54010,50:102");
		mGiftTable.add("500:105,100:102");
		mGiftTable.add("1000:104,200:102");
		mGiftTable.add("10000:103,10:108,30:102");
		

        // The saved string must name a PendingAction constant for valueOf to succeed.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
        mContext = getApplicationContext();

        setContentView(R.layout.sgame_facebook_invite);
        txtMessage = (EditText) findViewById(R.id.post_message);     
        txtInvitedFriends = (TextView) findViewById(R.id.invite_counter);
       
		mListInviteFriends = (ListView) findViewById(R.id.listInviteFriends);
	    // Starts with an empty list; it is replaced once saved names are loaded further down.
	    mAdapter = new SpinnerAdapter(this, 0, new String[0], null);
		mListInviteFriends.setAdapter(mAdapter);  
		
        greeting = (TextView) findViewById(R.id.greeting);
        
        btnPost = (Button) findViewById(R.id.btnFacebookPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPickFriends();
            }
        });
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Runs once the login button has fetched the profile: it keeps the user for the greeting,
        // hands session and user to FacebookSession, then resumes any waiting action.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                mUser = user;
                
                FacebookSession.UpdateSession(Session.getActiveSession(), user);
                updateUI();
                // A pending action may have been waiting for the user to be populated.
                handlePendingAction();
            }
        });

        controlsContainer = (ViewGroup) findViewById(R.id.main_ui_container);

        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        // A fragment already in the container means the activity is being recreated while the
        // picker was showing.
        if (fragment != null) {
            // If we're being re-created and have a fragment, we need to a) hide the main UI controls and
            // b) hook up its listeners again.
            controlsContainer.setVisibility(View.GONE);
            if (fragment instanceof FriendPickerFragment) {
                setFriendPickerListeners((FriendPickerFragment) fragment);
            } 
        }

        // Listen for changes in the back stack so we know if a fragment got popped off because the
        // user clicked the back button.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The count reaches zero when the picker is popped, either by Back or by
                // onFriendPickerDone.
                if (fm.getBackStackEntryCount() == 0) {
                    // We need to re-show our UI.
                    controlsContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        
   
		Intent intent = getIntent();

		mGameId = AlveLixLauncherClient.getAppId();
		mPartnerId = AlveLixLauncherClient.getPartnerId();
		mRefcode = AlveLixLauncherClient.getRefcode();
		// Without a "package" extra mPackage stays null, and the %s in the request payload then
		// formats it as "null".
		mPackage = intent.getStringExtra("package");
		if (intent.hasExtra("message"))
			txtMessage.setText(intent.getStringExtra("message"));
		
        updateUI();

        btnAddGift = (Button) findViewById(R.id.btnAddGift);
        btnAddGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                     
                    sendGiftToUser();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
      
        // Stays disabled until a completed request raises the milestone above the saved one.
        btnAddGift.setEnabled(false);
        // Both sets are created before loading, so they exist even when no saved file is found.
        newInvitedFriends = new HashSet<String>();
        invitedFriends = new HashSet<String>();      
        
        //Check if any friends are invited. Load them if so.

		String txtFile = loadDataFromFile(getString(R.string.sgame_facebook_milestones));
		if (txtFile != null)
				giftMilestone = Integer.parseInt(txtFile);
		else
			giftMilestone = 0;

		// The friends file holds names joined by commas; the split pattern also drops spaces
		// around each comma, so "Ann , Bob" gives "Ann" and "Bob".
		txtFile = loadDataFromFile(getString(R.string.sgame_facebook_invitedFriends));
        if (txtFile != null)
        {
		     //Split the contents.They are separated by commas.
			 List<String> divStr = Arrays.asList(txtFile.split("\\s*,\\s*"));
			 //Add to set the invited friends.
		     invitedFriends = new HashSet<String>(divStr);
		     
		     //Sort them in alphabetic order.
		     Collections.sort(divStr);
		     
		     //Show them in the list.
		     mAdapter = new SpinnerAdapter(this, 0, Utils.toArrayString(divStr.toArray()), null);
		     mListInviteFriends.setAdapter(mAdapter);
	         // The counter uses the set's size, so a name stored twice counts once.
	         txtInvitedFriends.setText    
	         (getString(R.string.sgame_facebook_noOfInvitedFriends, Integer.toString(invitedFriends.size())));
		}
        else
        { 
        	Log.d("Debug","File not created.");
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Refreshes buttons and greeting in case the session changed while paused.
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);

        // The enum is stored by name and restored with valueOf in onCreate.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the login flow started from the login button can finish updating the
        // session.
        uiHelper.onActivityResult(requestCode, resultCode, data);      
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Cancellation or denied permission only raises an alert while an action is waiting, and
        // the action is dropped so it does not run later; a refreshed token resumes it instead.
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException)) {
                new AlertDialog.Builder(this)
                    .setTitle(R.string.sgame_cancelled)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.sgame_ok, null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        } 
        updateUI();
        
    }

    private void updateUI() {
    	
        Session session = Session.getActiveSession();
        // The post button follows the session's open state; the greeting is set only once mUser is
        // known, so an open session without a fetched user leaves the previous text.
        boolean enableButtons = (session != null && session.isOpened());
        btnPost.setEnabled(enableButtons);
   
        if (enableButtons) {
             if (mUser != null) {
                greeting.setText(getString(R.string.sgame_hello_user, mUser.getName()));
            }
        } else {
            greeting.setText(null);
        }
    }
   
    private void handlePendingAction() {
        // The field is reset before the action runs so a nested call during it does not repeat the
        // same action.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                    onClickPickFriends();

                break;
            case NONE:
                break;
        }
    }

    /**
     * On success the posted object's id is read through a GraphObjectWithId cast, so result must
     * be non-null whenever error is null.
     */
    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        if (error == null) {
            title = getString(R.string.sgame_success);
            String id = result.cast(GraphObjectWithId.class).getId();
            alertMessage = getString(R.string.sgame_successfully_posted_post, message, id);
        } else {
            title = getString(R.string.sgame_error);
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.sgame_ok, null)
                .show();
    }

    /**
     * Typed view that lets cast expose the result's id through a getter.
     */
    private interface GraphObjectWithId extends GraphObject {
        String getId();
    }
  
    
    private void showPickerFragment(PickerFragment<?> fragment) {
        // Picker load errors show up as a short toast instead of closing the picker.
        fragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> pickerFragment, FacebookException error) {
                String text = getString(R.string.sgame_exception, error.getMessage());
                Toast toast = Toast.makeText(FBInviteActivity.this, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // The picker goes on the back stack so Back pops it and the back-stack listener shows the
        // controls again.
        fm.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit();

        controlsContainer.setVisibility(View.GONE);

        // We want the fragment fully created so we can use it immediately.
        fm.executePendingTransactions();

        // Loading data happens only after executePendingTransactions has fully created the
        // fragment.
        fragment.loadData(false);
    }

    private void onClickPickFriends() {
        FriendPickerFragment fragment = new FriendPickerFragment();
       
        setFriendPickerListeners(fragment);

        showPickerFragment(fragment);
    }

    
    /**
     * Used for new and restored pickers alike, so Done keeps working after recreation; an
     * IOException from the Done path is only printed.
     */
    private void setFriendPickerListeners(final FriendPickerFragment fragment) {
        fragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> pickerFragment) {
                try {
						onFriendPickerDone(fragment);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        });
    }

    private void onFriendPickerDone(FriendPickerFragment fragment) throws IOException {
        FragmentManager fm = getSupportFragmentManager();
        // Popping the picker first lets the back-stack listener restore the controls before any
        // dialog appears.
        fm.popBackStack();     
                 
        // Reports cancellation or other errors as alerts; on success, merges the pending names,
        // saves, refreshes the list and counter, and may unlock the gift button.
        WebDialog.OnCompleteListener handler = new WebDialog.OnCompleteListener() {
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                        showAlert("Error", "Request cancelled");
                    } else {
                        showAlert("Error", "Network Error");
                    }
                } else {
                    // A missing request id without an error counts as a cancelled request.
                    final String requestId = values.getString("request");
                    
                    if (requestId != null) {
                    	Log.d("Debug","request id not null");
                    	// Merging into a set means re-inviting a friend already listed does not
                    	// raise the count.
                    	if (newInvitedFriends != null && newInvitedFriends.size() > 0)
                        {
                    		invitedFriends.addAll(newInvitedFriends);
                    		 // A sorted copy is built for display because the set itself has no
                    		 // order.
                    		 List<String> combinedList = Arrays.asList(Utils.toArrayString(invitedFriends.toArray()));
                    		 Collections.sort(combinedList);
           					 mAdapter = new SpinnerAdapter(FBInviteActivity.this, 0, 
                    				 combinedList.toArray(new String[0]), null);
           					 mListInviteFriends.setAdapter(mAdapter);
                             
                             // The whole set is written each time, replacing the previous file
                             // contents.
                             String combinedString = TextUtils.join (",", invitedFriends);
                             try {
								saveDataToFile(getString(R.string.sgame_facebook_invitedFriends), combinedString);
							} catch (Exception e) {
								e.printStackTrace();
							}
                             txtInvitedFriends.setText(getString(R.string.sgame_facebook_noOfInvitedFriends, Integer.toString(invitedFriends.size())));
                             
                             // The level is recomputed from the total. Example: with giftMilestone
                             // 1, a total of 12 gives level 2, which is above 1, so the button is
                             // enabled.
                             newGiftMilestone = calcGiftMilestone(); 
                             if (newGiftMilestone > giftMilestone)
                                btnAddGift.setEnabled(true);
                        }
                    	showAlert("Complete", "Request sent id:" + requestId);
                    }
                    else {
                        showAlert("Error", "Request cancelled");
                    }
                }   
            }
        };
       
        Collection<GraphUser> selection = fragment.getSelection();
        String result;
        // A null or empty selection falls through to an alert carrying the no-friends text.
        if (selection != null && selection.size() > 0) {
            ArrayList<String> names = new ArrayList<String>();
            Log.d("Debug","Inside if");
            if (newInvitedFriends != null && newInvitedFriends.size() > 0)
            {
            	// Clears names left from the previous selection; the new names stay pending until
            	// the handler sees a request id.
            	newInvitedFriends.clear();
            }
            
            // User ids become the dialog's recipients, while display names are what gets stored
            // and shown.
            for (GraphUser user : selection) {
                names.add(user.getId());
                newInvitedFriends.add(user.getName());
            }
            result = TextUtils.join (",", names);
          
            Bundle params = new Bundle();
            String msg = txtMessage.getText().toString();
            params.putString("frictionless", "1"); 
            // Each number is quoted as a string. Example: gameId 7, partnerId 2, refcode 0 and
            // package "p" give {"gameId":"7","partnerId":"2","refcode":"0","package":"p"}.
            String datas = String.format("{\"gameId\":\"%d\",\"partnerId\":\"%d\",\"refcode\":\"%d\",\"package\":\"%s\"}", 
            		mGameId, mPartnerId, mRefcode, mPackage);
            params.putString("data", datas);
            FacebookSession.ShowRequestsDialog(this, "Invite", result, msg, params, handler);
            // Returning here skips the "you picked" alert; the handler reports the outcome.
            return;
        } else {
            result = getString(R.string.sgame_no_friends_selected);
        }

        showAlert(getString(R.string.sgame_you_picked), result);
    }

    private void showAlert(String title, String message)
    {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.sgame_ok, null)
            .show();
    }
    
    /**
     * Thresholds of 1, 10, 30, 50 and 100 invited friends map to levels 1 to 5. Example: 35
     * friends give level 3, and none give 0.
     */
    private int calcGiftMilestone()
    {
        int milestone = 0;
    	int totalInvFriends = invitedFriends.size();
    	if (totalInvFriends >= 100) milestone = 5;
    	else if (totalInvFriends >= 50) milestone = 4;
    	else if (totalInvFriends >= 30) milestone = 3;
    	else if (totalInvFriends >= 10) milestone = 2;
    	else if (totalInvFriends >= 1) milestone = 1;
    	
    	return milestone;
    }
    
    private void sendGiftToUser()
    {
    	if (giftMilestone < newGiftMilestone)
    	{
    		String packages = "";
    		// The loop is capped by the table size. Example: giftMilestone 1 and newGiftMilestone
    		// 3 take entries 1 and 2, giving "1:54010,50:102,500:105,100:102".
    		for (int i = giftMilestone + 1; i <= newGiftMilestone && i <= mGiftTable.size(); i++) {
    			if (packages.length() > 0)
    				packages += ",";
    			packages += mGiftTable.get(i-1);
    		}
    		Log.d("Send gift", packages);    		
    		Toast toast = Toast.makeText(this, "Sending gift package:" + packages, Toast.LENGTH_SHORT);
    		toast.show();
				
			// On error only a toast appears and the milestone is unchanged, so the button stays
			// enabled for another try. Only a SUCCESS code advances, saves and disables it.
			Connection.AddGift
			(packages, new Connection.IRequestHandler() {			
				@Override
				public void onError(com.alvelix.slauncher.android.lang.Error error, String data) {
					Toast toast = Toast.makeText(FBInviteActivity.this, 
	    					"Error Sending gift package:" + error.getMessage(), 
	    					Toast.LENGTH_SHORT);
	    			toast.show();
				}				
				@Override
				public void onComplete(RequestResult result) {
					if (result.code == ErrorMap.SUCCESS.getCode()){
						giftMilestone = newGiftMilestone;
						saveDataToFile(getString(R.string.sgame_facebook_milestones), 
							Integer.toString(giftMilestone));
						btnAddGift.setEnabled(false);
					}
				}
			}, false);		
    	}
    }
    
    /**
     * Encrypts with CryptoAES keyed by a resource string and writes the hex text to a private app
     * file; it returns true only when every step finishes, otherwise it prints the exception and
     * returns false.
     */
    private boolean saveDataToFile(String fileName, String datas)
    {    
         boolean isSuccess = false;
    	 try {
    		 	CryptoAES crypto = new CryptoAES();
  	    		crypto.Init(this, getString(R.string.sgame_facebook_simple_key), null);
  	    		
  	    		String encodedDatas = crypto.EncryptHexa(datas);
  	    		
  	    		crypto.DecryptHexa(encodedDatas);
  	    		
  	    		// MODE_PRIVATE replaces any earlier contents of the file.
  	    		FileOutputStream fOut = openFileOutput(fileName, MODE_PRIVATE);
		        fOut.write(encodedDatas.getBytes());
		        fOut.close();
		        
		        isSuccess = true;
	         }
		     catch (Exception ex) {
		         ex.printStackTrace();
		     }
    	return isSuccess;
    }
    
    /**
     * Returns the decrypted text, or null when the file is missing, unreadable or fails to
     * decrypt.
     */
    private String loadDataFromFile(String fileName)
    {
    	String content = null;
    	
    		try {
    			StringBuilder sb = new StringBuilder();
				InputStream instream = openFileInput(fileName);
				
				if (instream != null) {
				    // prepare the file for reading
				    InputStreamReader inputreader = new InputStreamReader(instream);
				    BufferedReader buffreader = new BufferedReader(inputreader);
				    String line;
	
				    // read every line of the file into the line-variable, on line at the time
				    do {
				      line = buffreader.readLine();
				      // Lines are joined without separators, which keeps the single-line hex text
				      // intact.
				      if (line != null)
				         sb.append(line);
				    } while (line != null);
				    
				    try {
						CryptoAES crypto = new CryptoAES();
						crypto.Init(this, getString(R.string.sgame_facebook_simple_key), null);
						content = crypto.DecryptHexa(sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
						instream.close();
						
						// Undecryptable data: remove the stored file.
						File storedFile = new File(getFilesDir(), fileName);	
						// Deleting the file makes later loads return null, so callers fall back to
						// their defaults.
						storedFile.delete();
					}
				}
				instream.close();
				
			} catch (FileNotFoundException e) {
				// No saved data yet.
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		return content;
    	}
}
