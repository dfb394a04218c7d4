/*
 * Static entry point of the launcher SDK, keeping the context, config, connection, platform and
 * activity references in static fields shared by the whole process. The static initializer creates
 * the Platform singleton and the single AlveLix instance, so getInstance normally just returns it.
 * initialize(context, game) runs the full initialize only while the Platform is not ready. The
 * full initialize stores the context, computes device and version data, sends an analytics start
 * event and an ad conversion, and initializes the Facebook session. It then builds ConfigData and
 * Connection, hands stored purchase checks to RequestVerifyWhenOpenApp, and on the first run saves
 * its parameters to shared preferences. Most lifecycle hooks forward to Platform, while onStart
 * only records the current activity.
 */
package com.alvelix.slauncher.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvelix.MLog;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.facebook.FacebookSession;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.social.CommonAPIBase;
import com.alvelix.slauncher.android.social.InvalidConfigurationException;
import com.alvelix.slauncher.android.social.InvalidParameterException;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.StoreManager;
import com.alvelix.slauncher.data.User;
import com.alvelix.slauncher.reverify.DBHelper;
import com.alvelix.slauncher.reverify.RequestVerifyWhenOpenApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlveLix extends CommonAPIBase {
    /** タグ定義 */
    private static final String TAG = "Sgame";
    
    public static final int LOGIN_REQUEST = 1000;
    public static final int SHOW_COMMUNITY_REQUEST = 1001;
    public static final int SHOW_USER_PROFILE = 1002;
    public static final int SHOW_FRIENDS_PICKER = 1003;
    public static final int FACEBOOK_LOGIN = 1004;
    public static final int FACEBOOK_REQUEST = 1005;
    public static final int FACEBOOK_FRIENDS_PICKER = 1006;
    public static final int FACEBOOK_SHARE = 1007;
    public static final int FACEBOOK_INVITE = 1008;
    public static final int GOOGLE_PAY_REQUEST = 1100;
    
    public static final int REFRESH_REQUEST = 0;
    
    /**
     * These differ from Activity's values: RESULT_FAILED is -1, the same number as
     * Activity.RESULT_OK, and RESULT_OK here is 1, so results must be compared against these
     * constants, not Activity's.
     */
    public static final int RESULT_CANCEL = Activity.RESULT_CANCELED;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_OK = 1;
    public static final int RESULT_EXIT = 2;
    
    /**
     * Replaced with a new object on every call of the protected initialize and null before the
     * first call, so getters that read it throw until then.
     */
    public static ConfigData mConfigData;
    
    /**
     * Filled by the static initializer below, before any static method of this class can run.
     */
    static AlveLix mInstance = null;
    static Platform mPlatform;
    static Context mContext;
    
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 2000;
    
    private static Connection mConnection = null; 
    
    private static Activity mRootActivity = null;
    public static Activity currentActivity;
    public static Game mCurGame;
    
    /**
     * Becomes true on the first initialize that reaches the preference write and stays true for
     * the process; it only gates that one-time write.
     */
    private static AtomicBoolean mInitial = new AtomicBoolean(false);
    /**
     * Flipped by IsShowed and cleared by onHideSgame.
     */
    private static final AtomicBoolean mShowed = new AtomicBoolean(false);
	
    /**
     * Replaced from the ga_trackingId string resource in initialize; the APP_TRACKER built by
     * getTracker uses whatever value this holds at its first request.
     */
    private static String PROPERTY_ID = "UA-XXXXX-Y";
    public static int GENERAL_TRACKER = 0;
    
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }
    
    /**
     * Per-name tracker cache; it is read and written only inside the synchronized getTracker.
     */
    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
	static {
		// Platform is created first because the instance and every static forwarding method rely
		// on mPlatform being non-null.
		mPlatform = Platform.getInstance();
		mInstance = new AlveLix();
	}
    
    /**
     * Builds a tracker on the first request for each name and caches it: APP_TRACKER from the
     * PROPERTY_ID string, every other name from the global_tracker XML resource. Later calls
     * return the cached tracker unchanged, even if PROPERTY_ID has changed since. mContext must
     * already be set when a tracker is first built.
     */
    public synchronized static Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            analytics.getLogger().setLogLevel(0);
            
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            }
            else {
            	t = analytics.newTracker(R.xml.global_tracker);
            }
            // Advertising id collection is switched on once, when the tracker is created.
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    
	public static MarketCode getMarketCode() {
		return mPlatform.getMarketCode();
	}

	public static String getSdkVersion() {
		return mPlatform.getSdkVersion();
	}
    
    /**
     * The null branch runs only if mInstance has been cleared, since the static initializer
     * already fills it.
     */
    public static AlveLix getInstance() {
        if (mInstance == null) {
            mInstance = new AlveLix();
        }        
        return (mInstance);
    }     
    
	public enum MarketCode {
		SGAME,
		GOOGLE_ANDROID_MARKET;
	
		/**
		 * Trims and lowercases before comparing, so " AMKT " gives GOOGLE_ANDROID_MARKET. Null or
		 * blank input returns SGAME without a log; any other unknown text logs a warning and also
		 * returns SGAME.
		 */
		public static MarketCode fromString(String value) {
			MarketCode code = SGAME;
			if (value == null || value.trim().length() == 0) {
				return code;
			}
			
			String v = value.trim().toLowerCase();
			
			if (v.equals("amkt"))
				code = GOOGLE_ANDROID_MARKET;
			else if (v.equals("sgame"))
				code = SGAME;
			else
			{
		        	MLog.w("Sgame", "unknown market code:" + value);
		        	code = SGAME;
			}
			return code;
		}
	
		/**
		 * Inverse of fromString: for both constants, fromString(code.toString()) returns the same
		 * constant.
		 */
		public String toString() {
			String value = "sgame";
			
			switch (this) {
				case SGAME:
					value = "sgame";
					break;
				case GOOGLE_ANDROID_MARKET:
					value = "amkt";
					break;
				default:
					value = "sgame";
					break;
			}
		    
			return value;
		}  
	}

	/**
	 * Returns Platform readiness, which the full initialize sets early, so true can come back even
	 * if a later step threw, since any exception is only logged here. When the Platform is already
	 * ready, nothing is run again.
	 */
	public static boolean initialize(Context context, int game) {
				
    	AlveLix sgame = AlveLix.getInstance();        
        try {
        	if (! sgame.isInitialized()) {        	
                HashMap<String, String> exParams = new HashMap<String, String>();
                // Passes production mode, version "1", a null consumer key, an empty secret and an
                // empty exParams map, so the exParams preferences are not written.
                sgame.initialize(context, ServerMode.PRODUCTION, game , "1", null, "", exParams, "https://ext.launcher.example/", "https://pay.launcher.example/payclient.ashx", "https://ext.launcher.example/notice/index/", "https://tracker.launcher.example/cp/tracking/?");
            	
        	}        	
        } catch (Exception e) {
        	// String.valueOf keeps a null message from breaking the log call; the text null is
        	// logged instead.
        	Log.e("Service", String.valueOf(e.getMessage()));
        }
        
        return sgame.isInitialized();
	}
	
	public static void hideSplashScreen(){
	}
	
    /**
     * Returns the shared flag object itself, so a caller can read it or change it for everyone.
     */
    public static AtomicBoolean isInitial() {
    	return mInitial;
    }
	
	public final void initialize(Context context, ServerMode mode, int game, String version,
			String consumerKey, String consumerSecret, HashMap<String, String> exParams, String socialUrl,
			String paymentUrl, String msgUrl, String trackingUrl) throws InvalidParameterException {
           
		// Stored first: getTracker, ErrorMap.Init and the Connection constructor all read mContext
		// later in this call.
		mContext = context;
		// Marks the Platform ready here, before the remaining steps run.
		mPlatform.initialize(context, game, mode, consumerKey, consumerSecret);
		// Must come before the first getTracker(APP_TRACKER), because that tracker is built once
		// and cached with whatever PROPERTY_ID holds at that moment.
		PROPERTY_ID = mContext.getString(R.string.ga_trackingId);
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder().setCategory("APP").setAction("start").build());        
        AdWordsConversionReporter.reportWithConversionId(context, context.getString(R.string.id_adword), context.getString(R.string.code_adword), context.getString(R.string.value_adword), false);
        
        FacebookSession.getInstance().Init(context);
		
		// Builds the ConfigData and Connection from the same arguments.
		initialize(mode, game, version, consumerKey, consumerSecret, exParams, socialUrl, paymentUrl, msgUrl, trackingUrl);	
		
		// compareAndSet lets only the first call in the process that gets this far write
		// preferences; later calls still rebuild the config and connection above.
		if (mInitial.compareAndSet(false, true)) {
    		// The mode is saved as its ordinal, to be read back with ServerMode.fromInt, so
    		// reordering the ServerMode constants would change what stored values mean. The app id
    		// is stored as a string.
    		SharedPreferences.Editor editor = mContext.getApplicationContext().getSharedPreferences("initParams", Context.MODE_PRIVATE).edit();
    		
    		editor.putInt("serverMode", mode.ordinal());
    		editor.putString("appId", Integer.toString(game));
    		editor.putString("appVersion", version);
    		editor.putString("socialConsumerKey", consumerKey);
    		editor.putString("socialConsumerSecret", consumerSecret);    		
    		// commit writes synchronously, so the values are on disk before initialize returns.
    		editor.commit();
    		
    		// Extra parameters go to their own exParams preferences, one string entry per map key,
    		// and only when the map is non-empty.
    		if (exParams != null && exParams.size() > 0) {
        		editor = mContext.getApplicationContext().getSharedPreferences("exParams", Context.MODE_PRIVATE).edit();
        		for (Map.Entry<String, String> entry : exParams.entrySet())
        		{
        			editor.putString(entry.getKey(), entry.getValue());
        		}        		
        		editor.commit();
    		} 
    	}
		
		MLog.d(TAG, "Initializing AlveLix NDK version: " + getSDKVersion());
	}
	
	protected void initialize(ServerMode mode, int game, String version, String consumerKey, String consumerSecret, HashMap<String, String> exParams, String socialUrl, String paymentUrl, String messageUrl, String trackingUrl) {
		// A fresh object each call, so anyone still holding the previous ConfigData keeps the old
		// values.
		mConfigData = new ConfigData();
		mConfigData.serverMode = mode;
		mConfigData.setSocialUrl(socialUrl);
		mConfigData.setPaymentUrl(paymentUrl);
		mConfigData.setMessageUrl(messageUrl);
		mConfigData.setTrackingUrl(trackingUrl);
		mConfigData.setAppVersion(version);
		mConfigData.setConsumerKey(consumerKey);
		mConfigData.setConsumerSecret(consumerSecret);
		mConfigData.setExParams(exParams);

		// Needs mContext, which the public initialize sets before calling this method.
		ErrorMap.Init(mContext);
		try {
			mConnection = new Connection(mContext, mPlatform.getDeviceId(), mConfigData);
			// Google Play purchases whose server check failed earlier are sent again now.
			new RequestVerifyWhenOpenApp(mContext).makeRequest(DBHelper.getInstance(mContext).getDataResquest());
		} catch (InvalidConfigurationException ex) {			
			// A configuration error leaves mConnection at its previous value (null on the first
			// run) and skips the purchase resend; the exception is only logged.
			MLog.e(TAG, "exception", ex);
		}
	}
	
	public final String getSDKVersion() {
		return(mPlatform.getSdkVersion());
	}	
	
	/**
	 * Reads mConfigData, which is null before initialize, so this and getSocialUrl throw
	 * NullPointerException if called earlier.
	 */
	public final String getAppVersion() {
		return(mConfigData.getAppVersion());
	}	
	
	public final String getSocialUrl() {
		return(mConfigData.getSocialUrl());
	}	
	
	/**
	 * Runs the Connection, StoreManager and User clear steps in that order; the context, config
	 * and activity fields of this class are left as they are.
	 */
	public static void logout() {		
        Connection.logout();
        
        StoreManager.ClearAll();
        
        User.clearCache();
	}

    public static void onPause() {
        mPlatform.pause();
    }
    
    public static void onResume() {
        mPlatform.resume();
    }          
    
    /**
     * Only records the activity; unlike the other hooks, nothing is forwarded to Platform.
     */
    public static void onStart(Activity activity) {
    	currentActivity = activity;
    }
    
    public static void onStop() {
    	mPlatform.stop();    	
    }
    
    public static void onDestroy() {
    	mPlatform.destroy();
    }
    
    public static void onRestart() {    	
    	mPlatform.restart();
    }
    
    /**
     * Atomic test-and-set: with value true, only the caller that finds the flag false gets true
     * and sets it, and every later caller gets false until onHideSgame clears it. With value
     * false, it returns true when the flag is false and changes nothing.
     */
    public static boolean IsShowed(boolean value) {
    	return mShowed.compareAndSet(false, value);
    }
    
    public static void onHideSgame() {
    	mShowed.set(false);
    }
    
    /**
     * Platform.onBackPressed returns false, so this always reports the key as not handled.
     */
    public static boolean onBackPressed(){
    	return mPlatform.onBackPressed();
    }
    
	/**
	 * Reports Platform readiness, not mInitial, so it turns true as soon as Platform.initialize
	 * finishes.
	 */
	public static boolean isInitialized() {
		return mPlatform.isReady();
	}
	
	/**
	 * Sets both the root and the current activity, then returns the same activity it was given.
	 */
	public static Activity setMainActivity(Activity activity) {
		mRootActivity = activity;	
		currentActivity = activity;
		return mRootActivity;
	}
	
	public static Activity getMainActivity() {
		return mRootActivity;
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	
	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
    public static void registerResources(int layout, int closeButtonId, 
        	int imageCoinInfoBlue, int imageCoinInfoWhite){
    	mPlatform.registerResources(layout, closeButtonId, imageCoinInfoBlue, imageCoinInfoWhite); 
    }
	
	public static Context getContext() {
		return mContext;
	}

	/**
	 * Returns an empty string and logs an error when no context has been stored yet.
	 */
	public static String getResourceString(int id) {
		if (mContext == null) {
			MLog.e(TAG, "getString - context is null. Please call AlveLix.initialize first");
			return "";
		}
		return mContext.getString(id);
	}
	
	/**
	 * Returns false when there is no context, no ConnectivityManager or no active network;
	 * otherwise it returns the active network's connected state.
	 */
	public static boolean isNetworkConnected() {
		if (mContext == null) {
			MLog.e(TAG, "hasNetwork - context is null. Please call AlveLix.initialize first");
		}
		else if (mContext != null) {
			ConnectivityManager connectMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMan != null) {
				NetworkInfo netinfo = connectMan.getActiveNetworkInfo();
				if (netinfo != null) {
					return netinfo.isConnected();
				}
			}
		}
		return false;
	}
	
	public static Connection getConnection() {
		return mConnection;
	}
	
	public static ConfigData getConfig() {
		return mConfigData;
	}	
	
	public interface PlatformListener {
		public void onLoginComplete(String userInfosJson);
		public void onLoginRequired();
		public void onLoginError(com.alvelix.slauncher.android.lang.Error error);
		public void onLoginCancel();
		public void onSplashComplete();
	}
	
	public interface OnLogoutComplete {
		public void onSuccess();
		public void onCancel();
	}
	
}
