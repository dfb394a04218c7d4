/*
 * Acts as the game-side facade of the launcher SDK, keeping its state in static fields shared by
 * every static and instance method. getInstance builds a single client that captures the context,
 * a fresh AppData and the activity's content view. setClientData must run next so that partner id,
 * refcode, app id and the current Game are filled in. Each setter that changes AppData republishes
 * it through Connection.setAppData so the network layer sees current values. Account, payment and
 * screen calls forward to Connection, AlveLixService or explicit intents, while notifications
 * appear either as a quick-action popup anchored to mSgameButton or as a system notification.
 */
package com.alvelix.slauncher.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.alvelix.checkInstall.DataInstaller;
import com.alvelix.network.RequestResult;
import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.network.DataInstallerApi;
import com.alvelix.slauncher.android.network.OpenMessageApi;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.slauncher.android.ui.NotifyMessageView;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.NotifyMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class AlveLixLauncherClient {
	public static final int SGAME_NOTIFY_ID = 1;
	public static final int MSG_SAY_HELLO = 0;
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_LOGIN		= 3;
    public static final int MSG_LOGOUT = 4;
    public static final int MSG_REGISTER = 5;
    public static final int MSG_REGISTER_OPENID = 6;
    public static final int MSG_GET_CURRUSER = 7;
    public static final int MSG_SHOW_SLAUNCHER = 10;

    public static final int MSG_MAX_ID = 1000;
    public static final int MSG_SHOW_NEWS = 100;
    public static final int MSG_SHOW_GAMES = 101;
    public static final int MSG_SEND_ADDCOIN = 103;
    public static final int MSG_SEND_PAYCARD = 102;
    public static final int MSG_SHOW_SHARE = 104;
    public static final int MSG_SHOW_INVITE = 105;
    public static final int MSG_SHOW_QUICKPURCHASE = 106;
    /**
     * Static, so every instance and every static getter shares the AppData made by the most recent
     * constructor; getPackageName, getPartnerId, getRefcode, getAppId, getServerId and getRoleId
     * dereference it directly and need a constructed client first.
     */
    static AppData mAppData;
    /**
     * Anchor view for both the quick-action popup and the badge; while it is null,
     * showQuickActions returns false and showIndicator does nothing.
     */
    public static AlveLixButton mSgameButton;
    static Context mContext;
    /**
     * Content root of the Activity passed to the first getInstance call, used as the parent of the
     * quick-action window; it stays null when that context was not an Activity.
     */
    static View mGameView;
    static BadgeView mButtonIndicator;
    static ArrayList<NotifyMessage> mNotifyMsgs;
    static String SGameLauncherActivity = "com.alvelix.slauncher.android.ui.SgameHomeActivity";
    static AlveLixLauncherClient sInstance	= null;
    /**
     * Running count shown as the notification number; it only grows, so the third showNotification
     * call in a process shows 3.
     */
    static int mNumMessages = 0;
    /**
     * Only the first call's context matters: later calls return the cached instance whatever
     * context they pass.
     */
    public static AlveLixLauncherClient getInstance(final Context context) {
		if (sInstance != null)
        {
			return sInstance;
        }else {
        	sInstance = new AlveLixLauncherClient(context);
        	sInstance.doBindService();
        	if (context instanceof Activity) {
        		final Activity activity= (Activity)context;
        		mGameView = activity.findViewById(android.R.id.content);
        	}
        	return sInstance;
        }
    }
    public AppData getAppData() {
    	return mAppData;
    }
	/**
	 * Builds a new list of two fixed sample messages on every call and replaces mNotifyMsgs with
	 * it.
	 */
	public static ArrayList<NotifyMessage> getNotifyMessages() {
		mNotifyMsgs = new ArrayList<NotifyMessage>();
		NotifyMessage nmsg = new NotifyMessage();
		nmsg.game = "Holy";
		nmsg.message = "S\u1eafp ra m\u00e1y ch\u1ee7 S10-Holy";
		nmsg.title = "S\u1eafp ra m\u00e1y ch\u1ee7 S10-Holy";
		mNotifyMsgs.add(nmsg);
		NotifyMessage nmsg1 = new NotifyMessage();
		nmsg1.game = "AutoVL";
		nmsg1.message = "S\u1eafp ra game m\u1edbi AutoVL";
		nmsg1.title = "S\u1eafp ra game m\u1edbi AutoVL";
		mNotifyMsgs.add(nmsg1);
		return mNotifyMsgs;
	}
	/**
	 * Returns false without showing anything when the button is unset or the list is null or
	 * empty.
	 */
	public static boolean showQuickActions(ArrayList<NotifyMessage> messages) {
		int []xy = new int[2];
		if (mSgameButton != null && messages!= null && messages.size() != 0) {
			mSgameButton.getLocationInWindow(xy);
			// Moves the anchor to the button's bottom-right corner in window coordinates; a button
			// at (40,60) sized 100x50 yields the rect (140,110)-(340,210).
			xy[0] += mSgameButton.getWidth();
			xy[1] += mSgameButton.getHeight();
			Rect rect = new Rect(xy[0], xy[1], xy[0]+200, xy[1]+100);
			final QuickActionWindow qa = new QuickActionWindow(mContext, mGameView, rect);
			// Each row uses the same icon and the message title, and clicking any row only
			// dismisses the popup.
			for (int i = 0; i < messages.size(); i++) {
				NotifyMessage msg = messages.get(i);
				qa.addItem(mContext.getResources().getDrawable(R.drawable.quickaction_slider_presence_active), msg.title ,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						qa.dismiss();
						
					}
				});
			}
			qa.show();
			return true;
		}
		return false;
	}
	/**
	 * The badge is created once on first use and reused, so later calls only change its text;
	 * nothing happens until both the context and the button exist.
	 */
	public static void showIndicator(String text) {
		if (mContext != null && mSgameButton != null) {
			if (mButtonIndicator == null) {
				mButtonIndicator = new BadgeView(mContext, mSgameButton);
				mButtonIndicator.setBadgePosition(2);
				mButtonIndicator.setBadgeMargin(15,10);
			}
			mButtonIndicator.setText(text);
			mButtonIndicator.show();
		}
	}
	public static void hideIndicator() {
		if (mButtonIndicator != null) {
			mButtonIndicator.hide();
		}
	}

	/**
	 * An empty list still yields false, because showQuickActions rejects it.
	 */
	public static boolean showNotifications(ArrayList<NotifyMessage> messages) {
		if (messages == null)
			return false;
		
		return showQuickActions(messages);
	}
	/**
	 * Show the message as a notification.
	 */
	public static boolean showNotification(NotifyMessage msg) {
		
		Intent i = new Intent(mContext, NotifyMessageView.class);
		i.putExtra("content", msg.message);
		i.putExtra("title",msg.title);
		i.putExtra("link",msg.link);
		i.putExtra("game", msg.game);
		i.putExtra("type", msg.type);
		i.putExtra("beginTime", msg.beginTime);
		i.putExtra("msgid", msg.id);
		// msg.id serves as both request code and notification id, so posting the same id again
		// replaces that notification and FLAG_UPDATE_CURRENT refreshes its extras, while distinct
		// ids stack.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, msg.id, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(mContext)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(msg.title)
		        .setAutoCancel(true)			
		        .setTicker(msg.game)        
		        .setContentText(msg.message);
		mBuilder.setNumber(++mNumMessages);
		mBuilder.setContentIntent(contentIntent);
		
		// Requires mContext, which is set only by the constructor.
		myNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotificationManager.notify(msg.id, mBuilder.build());
		return true;
	}
	private static NotificationManager myNotificationManager;
	public static String getPackageName() {
		return mAppData.getPackageName();
	}
	public static int getPartnerId() {
		return mAppData.mPartnerId;
	}
	public static int getRefcode() {
		return mAppData.mRefcode;
	}
	public static int getAppId() {
		return mAppData.getAppId();
	}
	private static final String TAG = "SGameLauncher";
	
	/**
	 * Overwrites the static context, instance and AppData, so constructing directly replaces the
	 * singleton that getInstance returns.
	 */
	public AlveLixLauncherClient(Context context) {
		 mContext =context;
		 sInstance = this;
		 mAppData = new AppData(context);
		 mAppData.setPackageName(mContext.getApplicationContext().getPackageName());
		 AlveLix.initialize(context.getApplicationContext(), 0);
	}
	/**
	 * LoadConfig runs first so partner id and refcode are already in AppData before it is
	 * published; the method returns true regardless of whether the config loaded.
	 */
	public boolean setClientData(Context context, int appId) {
		LoadConfig(context);
		mAppData.setAppId(appId);
		Game game = Game.curGame;
		if (game == null)
		{
			game = new Game();
			Game.curGame = game;
			// The game name is the last package segment, so "com.example.mygame" gives "mygame",
			// and a name without a dot is used whole.
			int offset = mAppData.getPackageName().lastIndexOf('.');
			if (offset < 0) {
				game.name = mAppData.getPackageName();
			} else {
				game.name = mAppData.getPackageName().substring(offset+1);
			}
			
		}
			
		game.gameid = appId;
		game.type = "client";
		Connection.setAppData(mAppData);
		return true;
	}

	public boolean setServerId(int serverid) {
		if (mAppData != null) {
			mAppData.setServerId(serverid);
			Connection.setAppData(mAppData);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Records the id, then starts OpenMessageApi with the id as a decimal string; returns false
	 * and logs when no client has been constructed.
	 */
	public boolean setServerMessageId(Context context,int msgid) {
		if (mAppData != null) {
			mAppData.setMsgId(msgid);
			Connection.setAppData(mAppData);
			new OpenMessageApi(context).execute(msgid+"");
		} else {
			Log.e("ERROR","mAppData is not initialize");
			return false;
		}
		return true;
	}
	@SuppressLint("NewApi")
	public boolean setInfoTracking(Context context,Uri data) {
		if (data != null && mAppData != null) {
			String query = "";
			DataInstaller dataInstaller = new DataInstaller();
			StringNameValueMap hashes = new StringNameValueMap();
			Set<String> keys = data.getQueryParameterNames();
			Iterator<String> item = keys.iterator();
			while (item.hasNext()) {
				String key = item.next();
				String sVal = data.getQueryParameter(key);
				switch (key) {
				case "partner_id":
					try {
						dataInstaller.setPartnerId(Integer.parseInt(sVal));
					} catch(NumberFormatException e) {}
					break;
				case "refcode":
					try {
						dataInstaller.setRefcode(Integer.parseInt(sVal));
					} catch(NumberFormatException e) {}
					break;
				case "em_id":
					dataInstaller.setEmId(sVal);
					break;
				default:	
					break;
				}
				// Adds '&' only while more keys follow, so "?partner_id=5&x=a" becomes
				// "partner_id=5&x=a" with no trailing separator.
				if (item.hasNext()) {
					query += key + "="+ sVal +"&";
				} else {
					query += key + "=" + sVal; 
				}
				hashes.Add(key, sVal);
			}
			new DataInstallerApi(context,dataInstaller).execute(query);
		} else {
			Log.e("Error", "Occurred error");
			return false;
		}
		return true;
		
	}
	public void doBindService() {
    }

    public void doUnbindService() {
    }
    public boolean openGooglePlay(String appName) {
		return com.alvelix.util.Utils.openGooglePlay(mContext, appName);
	}
	/**
	 * Falls back from ANDROID_ID to the telephony device id, then to the Wi-Fi MAC address, then
	 * to ""; the telephony step is tried only when ANDROID_ID is null or empty, and an empty
	 * telephony id is returned as is.
	 */
	public static String getDeviceId(Context context) {
		String deviceid = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		if (deviceid == null || deviceid.length() <= 0)
		{
			TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceid = tMgr.getDeviceId();
			if (deviceid == null)
			{
				WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				deviceid = wMgr.getConnectionInfo().getMacAddress();
				if (deviceid == null) deviceid = "";
				
			}
			
		}
		return deviceid;
	}
	/**
	 * Both strings must parse as ints, otherwise nothing is saved and false is returned. The
	 * in-memory AppData and Connection are updated only when a client exists and a value changed,
	 * while the original strings are always written to the "partner" preferences and commit's
	 * result is returned.
	 */
	static public boolean savePartnerId(Context context, String partnerId, String refcode) {
		if (context != null)
		{
			try {
				int pid = Integer.parseInt(partnerId);
				int refc = Integer.parseInt(refcode);
				if (mAppData != null && (pid != mAppData.mPartnerId || mAppData.mRefcode != refc))
				{
					mAppData.mPartnerId = pid;
					mAppData.mRefcode = refc;
					Connection.setAppData(mAppData);
				}
				SharedPreferences reference = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = reference.edit();
				edit.putString("partnerId", partnerId);
				edit.putString("refcode", refcode);
				return edit.commit();
			} catch(NumberFormatException e) {}
		}
		return false;
	}
	/**
	 * Succeeds only when both keys were saved; their values then override whatever AppData held,
	 * so mAppData must already exist.
	 */
	private static boolean readPartnerId(Context context) {
		if (context != null)
		{
			SharedPreferences reference = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
			String refcode = reference.getString("refcode", null);
			String partnerId = reference.getString("partnerId", null);
			Log.d("ReadPartnerId", String.format("readPartnerId:partnerId=%s,refcode=%s", partnerId,refcode));
			if (refcode == null || partnerId == null)
				return false;
			
			mAppData.mPartnerId = Integer.parseInt(partnerId);
			mAppData.mRefcode = Integer.parseInt(refcode);
			
			return true;
		}
		return false;
	}
	/**
	 * Saved preferences take priority, and the gs.ini asset is read only when no saved pair
	 * exists. A missing asset raises IOException and returns false; every other path returns true.
	 */
	public static boolean LoadConfig(Context context) {
		try
		{
			if (!readPartnerId(context))
			{
			InputStream is = context.getAssets().open("gs.ini");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			String text = "";
			while(line != null)
			{
				text += line + "\n";
				line = reader.readLine();
			}
			reader.close();
			// Line breaks and '&' both separate entries, so a single line
			// "partnerid=12&refcode=34" sets both values.
			String []lines = text.split("[\r\n&]+");
			for(int i= 0; i< lines.length;i++) {
				line = lines[i];
				int idx = line.indexOf('=');
				// idx > 0 skips lines without '=' and lines with an empty key; keys match
				// case-insensitively, and a bad number is logged and skipped.
				if (idx > 0)
				{
					try {
						String key = line.substring(0, idx);
						String val = line.substring(idx+1);
						if (key.equalsIgnoreCase("partnerid"))
							mAppData.mPartnerId = Integer.parseInt(val);
						else if (key.equalsIgnoreCase("refcode"))
							mAppData.mRefcode = Integer.parseInt(val);
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			}
			
		} catch(IOException ex)
		{
			Log.d(TAG, ex.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Login with an sgame account.
	 */
	public boolean Login(String userName, String pass, Connection.IRequestHandler callback)
	{

		// Returns true at once; the outcome reaches the caller only through the callback.
		Connection.LoginSgameAccount(userName, pass, callback);
		
		return true;
	}
	public boolean Register(String userName, String password,String fullname, String email,String mobile, Connection.IRequestHandler callback)
	{
		Connection.RegisterSgameAccount(userName, password, email, mobile, false, callback);
		return true;
	}
	/**
	 * Sends the "Logout" request with an empty bundle and clears the local AlveLix state
	 * immediately, without waiting for the callback.
	 */
	public boolean Logout(Connection.IRequestHandler callback) {
		Bundle data = new Bundle();
		Connection.SendPaymentRequest(mAppData, "Logout", data, callback, false);
		AlveLix.logout();
		return true;
	}
	/**
	 * Add card by serial number and pin code.
	 */
	public boolean AddCardTicket(int userId,String playerId, String serial, String pincode, String typeCard, Connection.IRequestHandler callback) {
		
		Bundle data = new Bundle();
		data.putString("userId", Integer.toString(userId));
		data.putString("playerId", playerId);
		// Takes the server id from the value stored by setServerId, whereas AddCoin takes it as an
		// argument.
		data.putString("gameServerId", Integer.toString(mAppData.mServerId));
		data.putString("serial", serial);
		data.putString("pincode", pincode);
		data.putString("typeCard", typeCard);
		Connection.SendPaymentRequest(mAppData, "AddCardTiket", data, callback, false);
		return true;
	}
	/**
	 * Add coins to sgame account
	 */
	public boolean AddCoin(int userId,String playerId,String serverId, int amount, Connection.IRequestHandler callback) {
		Bundle data = new Bundle();
		data.putString("userId", Integer.toString(userId));
		data.putString("playerId",playerId);
		data.putString("gameServerId", serverId);
		data.putString("amount", Integer.toString(amount));
		Connection.SendPaymentRequest(mAppData, "AddCoin", data, callback, false);
		return true;
	}
	public boolean ShowAddCard(Activity context, int requestCode) {
		// Clears quick-purchase data before opening the screen; ShowAddCardFromQuickPurchase skips
		// this so the purchase in progress is kept.
		Connection.getDataQuickPurchase().resetData();
		AlveLixService.showAddCard(context, requestCode);
		return true;
	}
	public boolean ShowAddCardFromQuickPurchase(Activity context, int requestCode) {
		AlveLixService.showAddCard(context, requestCode);
		return true;
	}
	public boolean ShowAddCoin(Activity context, int requestCode) {
		AlveLixService.showAddCoin(context, requestCode);
		return true;
	}
	public boolean ShowQuickPurchaseItem(Activity context, int requestCode) {
		AlveLixService.showQuickPurchase(context, requestCode);
		return true;
	}
	/**
	 * Open the login dialog from client
	 */
	public boolean ShowLogin(Activity context, int requestCode) {
		AlveLixService.openLoginDialog(context, requestCode);
		return true;
	}
	public boolean ShowSgameLauncher(Activity context,int requestCode) {
		AlveLixService.showLauncher(context, requestCode);
		return true;
	}
	public String getSessionId() {
		return null;
	}
    
    public class RequestHandler implements Connection.IRequestHandler {

		RequestHandler() {
		}

		@Override
		public void onError(com.alvelix.slauncher.android.lang.Error error, String errorMessage) {
			
		}

		@Override
		public void onComplete(RequestResult result) {
			
		}
		
	} 
    /**
     * The bitmap is written to a PNG file, and its absolute path, null if saving failed, is put in
     * EXTRA_STREAM. The explicit component lives in the host app's own package, so the share
     * activity must be declared in the game's manifest, and the result comes back through
     * onActivityResult with requestCode.
     */
    public boolean ShowShareDialog(Activity context, String message, Bitmap imageData, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		if (imageData != null) {
			String image = SaveImage("shareImage.png", imageData);
			intent.putExtra(Intent.EXTRA_STREAM, image);
		}
		intent.putExtra("package", mAppData.getPackageName());
		intent.putExtra("requestCode", requestCode);
		intent.setComponent(new ComponentName(mAppData.getPackageName(), "com.alvelix.slauncher.android.facebook.FBShareActivity"));
		context.startActivityForResult(intent, requestCode);
		return true;
	}
    public boolean ShowInviteDialog(Activity context, String message, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.putExtra("requestCode", requestCode);
		// App id, partner id and refcode travel as decimal strings.
		intent.putExtra("gameId", Integer.toString(mAppData.getAppId()));
		intent.putExtra("partnerId", Integer.toString(mAppData.mPartnerId));
		intent.putExtra("refcode", Integer.toString(mAppData.mRefcode));
		intent.putExtra("package",mAppData.getPackageName());
		intent.setComponent(new ComponentName(mAppData.getPackageName(), "com.alvelix.slauncher.android.facebook.FBInviteActivity"));
		context.startActivityForResult(intent, requestCode);
		
		return true;
	}
    /**
     * Reuses the same file name on each call, overwriting the previous image, and returns null on
     * any exception.
     */
    public String SaveImage(String fname, Bitmap bitmap) {
    	
    	try {
            File dir = GetFileStoreDir(mContext);
            File f=new File(dir, fname);
            FileOutputStream stream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG,100, stream);
            stream.close();
            
            return f.getAbsolutePath();
    	}
    	catch(Exception e)
    	{
    		
    	}
    	return null;
    	
    }
    /**
     * Uses a "LazyList" folder on external storage when it is mounted and the app cache directory
     * otherwise, creating the folder if absent.
     */
    public File GetFileStoreDir(Context context) {
    	File cacheDir;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        	cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir;
    }

    public static int getServerId() {
		return mAppData.mServerId;
	}
    public void setCharacterId(String characterId) {
    	// Writes into the session that Connection holds, not into AppData.
    	AlveLixSession session = Connection.getSession();
    	session.setCharaterId(characterId);
    }
	public boolean setRoleId(int roleid) {
		if (mAppData != null) {
			mAppData.setRoleId(roleid);
			Connection.setAppData(mAppData);
			return true;
		} else {
			return false;
		}
	}
	

	public static int getRoleId() {
		return mAppData.mRoleId;
	}

}
