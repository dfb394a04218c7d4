/*
 * Hosts the launcher's main screen and swaps fragments in the content area as side navigation and
 * title bar items are picked. The current view id, mCurrViewId, is the shared state: onCreate
 * fills it from saved state or the launching intent's extras, ShowFragment updates it,
 * onSaveInstanceState stores it, and onResume shows its fragment when no fragment carries its tag.
 * Each fragment is tagged, and its back stack entry named, with the decimal string of its item id,
 * so refresh, resume and result forwarding all look it up by that string. On every resume, the
 * login state in Connection decides whether the login dialog opens before any view is shown.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.alvelix.MLog;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.facebook.FacebookSession;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.social.AlveLixService;

public class AlveLixHomeActivity extends FragmentActivity implements ISideNavigationCallback, View.OnClickListener{
	/**
	 * Bundle key that keeps mCurrViewId across recreation, such as a rotation.
	 */
	private String CURR_VIEWID = "currViewId"; //save bang Bundle
	private int mCurrViewId;
	/**
	 * Set from the "dialog" extra, and forced on by any "view" extra other than home or games; it
	 * selects the sgame_main side menu and swaps the home button for a back-to-game button.
	 */
	boolean mShowDialog;
	private AlveLixTitleBar mTitleBar;
	AlveLixLauncherClient mSGameClient; //ket noi game voi Sgame (Data...)
	private SideNavigationView sideNavigationView;
	protected String TAG = "SgameActivity";
	/**
	 * Taken from the launching intent and passed on to PaymentView as its "extraParams" argument.
	 */
	private String extraParams = null;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sgame_home);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sgame_title);               
        mTitleBar = new AlveLixTitleBar(this,(ViewGroup)findViewById(R.id.nav_title));
        mTitleBar.setItemsOnClickListener(this);  
		
        //Neu doi khoangScreen Dong/Ngang
        if(savedInstanceState!=null)
        	mCurrViewId = savedInstanceState.getInt(CURR_VIEWID);
        
        // The title bar back button shows only for the two detail views, the same rule
        // ShowFragment applies on each switch.
        if(mCurrViewId == R.id.sgame_menu_game_detail || mCurrViewId==R.id.sgame_menu_news_detail){
        	mTitleBar.setItemVisibility(R.id.title_btn_back, TextView.VISIBLE);
            
        } else {
        	mTitleBar.setItemVisibility(R.id.title_btn_back, TextView.GONE);
            
        }
        // The placeholder view from the layout is removed and replaced by a SideNavigationView
        // with the same id that fills the frame.
        View view = findViewById(R.id.side_navigation_view);
        sideNavigationView = new SideNavigationView(this);
		sideNavigationView.setId(R.id.side_navigation_view);
		sideNavigationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout frameLayout = (RelativeLayout)findViewById(R.id.frame_content);
		frameLayout.removeView(view);
		frameLayout.addView(sideNavigationView);
		sideNavigationView.setMenuClickCallback(this);

		Intent intent = getIntent();
		
		String openLink = null;
		Object objViewId = null;
		
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The "view" extra may be any object; its string form goes through Integer.decode, so
			// decimal and 0x-prefixed hex strings are both accepted.
			objViewId = bundle.get("view");
			extraParams = bundle.getString("extraParams");
			openLink = bundle.getString("extra_launch_uri");
			if (openLink!=null){
				getFacebookRequestData(openLink);
			}
			mShowDialog = bundle.getBoolean("dialog");
		}
		if (objViewId != null) {
			Integer intView = Integer.decode(objViewId.toString());
			if (intView != null) {
				mCurrViewId = intView;
				// Two numeric codes map to menu ids: 10 becomes home and 105 becomes contacts
				// invite, and any other value is used as a resource id directly.
				if (mCurrViewId == 10) {
					mCurrViewId = R.id.sgame_menu_home;
				} else if (mCurrViewId == 105) {
					mCurrViewId = R.id.sgame_menu_contacts_invite;
				}
			}
			// For example, view=105 becomes contacts invite, which is neither home nor games, so
			// dialog mode is turned on even when "dialog" was false.
			if(mCurrViewId!=R.id.sgame_menu_home && mCurrViewId!=R.id.sgame_menu_games)
				mShowDialog = true;
		} else if (savedInstanceState == null) {
			// With no "view" extra the screen starts at home; an id restored from
			// savedInstanceState above is kept.
			mCurrViewId = R.id.sgame_menu_home;
			
		}
		
		// In dialog mode the side menu uses sgame_main, and the title bar shows back-to-game and
		// hides the home button and the tab.
		if(mShowDialog){
			sideNavigationView.setMenuItems(R.menu.sgame_main);
			mTitleBar.setItemVisibility(R.id.sgame_menu_backtogame, TextView.VISIBLE);
			mTitleBar.setItemVisibility(R.id.title_btn_home, TextView.GONE);
			mTitleBar.setItemVisibility(R.id.title_tab, TextView.GONE);
			
		}else{
			sideNavigationView.setMenuItems(R.menu.sgame_menuleft);
			
		}
		
		
		
		AlveLix.setMainActivity(this);
		
		// Its service binding is released in onDestroy.
		mSGameClient = AlveLixLauncherClient.getInstance(this);
		
	}
	public AlveLixTitleBar getTitleBar(){
		return mTitleBar;
	}
	public boolean isShowDialog(){
		return mShowDialog;
	}
	void getFacebookRequestData(String openLink){
		// Only links with the fbrpc: scheme open the Facebook notify dialog, with request code
		// 1004; any other link is ignored.
		if (openLink == null || !openLink.startsWith("fbrpc:"))
			return;
		FacebookSession.ShowNotifyDialog(this, openLink, 1004);
	}
	@Override
	public void onBackPressed() {
		// An open side menu is closed first. Otherwise only game detail navigates back, to the
		// games list. super is not called, so Back never finishes this activity.
		if (sideNavigationView.isShown()) {
			sideNavigationView.hideMenu();
		}else{
			if( mCurrViewId == R.id.sgame_menu_game_detail){
				onSideNavigationItemClick(R.id.sgame_menu_games,"");
			}
		}
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_btn_home) {
			sideNavigationView.toggleMenu();
		} else if(id==R.id.title_btn_back){
			if(mCurrViewId == R.id.sgame_menu_game_detail)
				onSideNavigationItemClick(R.id.sgame_menu_games,"");
		
		} else if (id == R.id.sgame_menu_login) { //Goi tu Button
			// When the user is already logged in, the login button does nothing.
			if(!Connection.isLogin()){
				Intent intent = new Intent(this,SLoginActivity.class);
				startActivityForResult(intent, AlveLix.LOGIN_REQUEST);
			}
			
		}else { //Menu chinh
			// Every other id is treated as a menu item, and the quick-purchase data is reset
			// before the view switches.
			Connection.getDataQuickPurchase().resetData();
			onSideNavigationItemClick(id,"");
		}

	}
	protected void RemoveAllViews(){
		FragmentManager fm = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. Resetting the id
		// to home lets a later onResume rebuild home.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		mCurrViewId = R.id.sgame_menu_home;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sgame_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;
		int id = item.getItemId();
		if (id == R.id.sgame_menu_quit) { //tat hoan toan
			// RESULT_EXIT asks the caller to shut down entirely. The login screen uses the same
			// code.
			setResult(AlveLix.RESULT_EXIT);
			finish();
			ok = true;
		} else if (id == R.id.sgame_menu_backtogame) {
			// Leaves the same way as the side menu's back-to-game item, without setting a result
			// code.
			RemoveAllViews();
			finish();
			ok = true;
		}else
			ok = super.onOptionsItemSelected(item);
		return ok;
	}
	public void onSaveInstanceState(Bundle toSave){
		// The id is written before super so it lands in the bundle that onCreate reads back.
		if(toSave!=null)
			toSave.putInt(CURR_VIEWID, mCurrViewId);
		super.onSaveInstanceState(toSave);
	}

	@Override
	public void onSideNavigationItemClick(int itemId, String param) {
		if (itemId == R.id.sgame_menu_logout) {
			// The views are cleared before the logout dialog opens.
			RemoveAllViews();
			AlveLixService.showLogoutDialog(this);
		}else{
			// Login opens the login screen and then still falls through to ShowFragment. No branch
			// there builds a fragment for that id, so only the title selection and mCurrViewId
			// change.
			if(itemId==R.id.sgame_menu_login){
				Intent intent = new Intent(this,SLoginActivity.class);
				startActivityForResult(intent, AlveLix.LOGIN_REQUEST);
			} else if (itemId == R.id.sgame_menu_backtogame) {
				RemoveAllViews();
				finish();
				return;
			}
			
			ShowFragment(itemId, param);
	
		}
		
	}
	/**
	 * Refresh excepted, every call commits at most one transaction, which replaces the content
	 * with the fragment for itemId and pushes a back stack entry under its tag.
	 */
	private void ShowFragment(int itemId, String param){
		int btnBackVisible;
		FragmentManager fm = getSupportFragmentManager();
		try {
			// Refresh does not switch views. It re-delivers REFRESH_REQUEST, with result 0 and no
			// data, to the current fragment.
			if (itemId == R.id.sgame_menu_refresh) {
				String tag = Integer.toString(mCurrViewId);
				Fragment fragmentA = fm.findFragmentByTag(tag);
				if (fragmentA != null)
					fragmentA.onActivityResult(AlveLix.REFRESH_REQUEST, 0, null);
			} else {
				String tag = Integer.toString(itemId);
				Fragment fragmentA = fm.findFragmentByTag(tag);
				FragmentTransaction ft = fm.beginTransaction();
	
				// The old selection is cleared before the new one is marked. mCurrViewId changes
				// even when no fragment ends up being shown.
				mTitleBar.setItemSelected(mCurrViewId, false);
				mTitleBar.setItemSelected(itemId, true);
				mCurrViewId = itemId;
	
				if (itemId == R.id.sgame_menu_game_detail
						|| itemId == R.id.sgame_menu_news_detail)
					btnBackVisible = TextView.VISIBLE;
				else
					btnBackVisible = TextView.GONE;
				mTitleBar.setItemVisibility(R.id.title_btn_back, btnBackVisible);
				// A fragment still held under the tag is reused rather than built anew.
				if (fragmentA != null) {
					ft.setCustomAnimations(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					ft.replace(R.id.content, fragmentA,tag);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(tag);
					ft.show(fragmentA);
					ft.commit();
				} else {	
					// Both mywall and home show ProfileView. Ids with no branch leave fragmentA
					// null, and the transaction is never committed.
					if (itemId == R.id.sgame_menu_games){
						fragmentA = new GamesView();
					}else if (itemId == R.id.sgame_menu_game_detail){
						fragmentA = new GameView();
					}else if (itemId == R.id.sgame_menu_addcoins){
						fragmentA = new CoinsView();
					}else if (itemId == R.id.sgame_menu_paycards) {
						// PaymentView gets the launching intent's extraParams, which is null when
						// the intent had none.
						Bundle bundle = new Bundle();
		                bundle.putString("extraParams", this.extraParams);
						fragmentA = new PaymentView();
						fragmentA.setArguments(bundle);
					}else if (itemId == R.id.sgame_menu_mywall || itemId == R.id.sgame_menu_home) {
						fragmentA = new ProfileView();
					}else if (itemId == R.id.vega_quickpurchase_item) {
						fragmentA = new QuickPurchaseView();
					} else if (itemId == R.id.sgame_menu_account){
						fragmentA = new EditProfileView();
					 }else if(itemId == R.id.sgame_menu_change_password){
						 fragmentA = new ChangePassView();
					 }else if(itemId == R.id.sgame_menu_contacts_invite){
						 fragmentA = new FriendsInviteView();
					 }
	
					if (fragmentA != null) {
						ft.setCustomAnimations(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
						ft.replace(R.id.content, fragmentA, tag);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(tag);
						ft.show(fragmentA);
						ft.commit();
					}
				}
			}
		}catch(Exception ex){
			// Any failure during the switch is logged and shown as a toast with the exception
			// message.
			MLog.e(TAG,ex.getMessage());
			Toast.makeText(this, ex.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		// LOGIN_REQUEST is the login screen. Setting backtogame makes onResume, once logged in,
		// find no fragment with that tag and finish this activity.
		if (requestCode == AlveLix.LOGIN_REQUEST) {
			if(resultCode==AlveLix.RESULT_EXIT)
				finish();
			mCurrViewId = R.id.sgame_menu_backtogame;
			return;
		}
		// With an empty back stack the result is dropped.
		if (fm.getBackStackEntryCount() <= 0)
			return;
		// The result goes only to the fragment of the newest back stack entry. It is found by the
		// entry's name, which ShowFragment set to the fragment's tag.
		FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
		String tag = backEntry.getName();
		if (tag != null) {
			Fragment fragmentA = fm.findFragmentByTag(tag);
			fragmentA.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		// AlveLix lifecycle hooks run only after it is initialized; onResume, onStart, onStop and
		// onDestroy apply the same check.
		if(AlveLix.isInitialized())
			AlveLix.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(AlveLix.isInitialized())
			AlveLix.onResume();
		// onCreate never shows a fragment itself. This is where the first view appears once the
		// user is logged in, and where a restored id gets its fragment back if the manager has
		// none under that tag.
		if (!Connection.isLogin()) {
			AlveLixService.openLoginDialog(this, AlveLix.LOGIN_REQUEST);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			String tag = Integer.toString(mCurrViewId);
			Object fragment = fm.findFragmentByTag(tag);
			if (fragment == null)
				onSideNavigationItemClick(mCurrViewId, null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(AlveLix.isInitialized())
			AlveLix.onStart(this);
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(AlveLix.isInitialized())
			AlveLix.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(AlveLix.isInitialized())
			AlveLix.onHideSgame();
		// Releases the binding of the client obtained in onCreate.
		mSGameClient.doUnbindService();
	}
	

}
