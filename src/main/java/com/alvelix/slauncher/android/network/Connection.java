/*
 * Wraps a PaymentApi client in static helpers that log users in, register them, verify mobile
 * numbers, read user, wallet, game and server data, and send payment requests, each reporting back
 * through a callback interface. The constructor must run first, because it stores the context,
 * device id and singleton, configures PaymentApi and optional RSA signing, and loads saved
 * credentials from disk. setAppData must also come before most requests, since they read the app,
 * partner, refcode and server ids from mAppData. Every successful login or registration goes
 * through UpdateUserSession, which fills the shared static credentials, session and payment
 * session id, saves credentials and refreshes the user and game data. Wallet and user responses
 * that carry an IP are passed to DelectNetwork, which sets mMyIP and mIsLocalIP.
 */
package com.alvelix.slauncher.android.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvelix.MLog;
import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.Credentials;
import com.alvelix.network.PairValue;
import com.alvelix.network.RequestResult;
import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.ConfigData;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixSession;
import com.alvelix.slauncher.android.lang.Error;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.lang.SimpleAPIStatus;
import com.alvelix.slauncher.android.social.CommonAPIBase;
import com.alvelix.slauncher.android.social.InvalidConfigurationException;
import com.alvelix.slauncher.android.util.CacheDisk;
import com.alvelix.slauncher.data.DataQuickPurchase;
import com.alvelix.slauncher.data.Friend;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.NotifyMessage;
import com.alvelix.slauncher.data.PagingResult;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.CryptoRSA;
import com.alvelix.util.IpRanges;
import com.alvelix.util.StringEncrypt;
import com.alvelix.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.adflex.tracking.android.AdFlexTracker;

/**
 * Nearly all state is static, so the last constructed instance (sInstance) and every static helper
 * share one session, one credential set and one PaymentApi.
 */
public class Connection extends CommonAPIBase {
    private static Context mContext;
    /**
     * Last IP handed to DelectNetwork, taken from the "IP" field of wallet or user responses.
     */
    public static String mMyIP;
    /**
     * Event names sent to AppsFlyer and to the analytics tracker as actions; EVENT_REGISTER is
     * also used with "mobile" appended.
     */
    public static String EVENT_INSTALL = "install";
    public static String EVENT_REGISTER = "registration";
    public static String EVENT_LOGIN = "login";
    public static String EVENT_PURCHASE = "purchase";
    public static String EVENT_SHARE_FACEBOOK = "share-facebook";
    public static String EVENT_SHARE_INVITE = "invite-facebook";

    /**
     * Account type values stored in Credentials.userType and User.accountType; ReLogin picks
     * password login only for ACCOUNT_SGAME or a null type.
     */
    public static String ACCOUNT_FACEBOOK = "facebook";
    public static String ACCOUNT_SGAME = "alvelix";
    public static String ACCOUNT_DEVICEID = "deviceid";
    public static String ACCOUNT_MOBILE = "mobile";

    /**
     * Set only when both consumer key and secret are configured and CryptoRSA.Init succeeds;
     * otherwise it stays null and PaymentApi gets no crypto.
     */
    private static CryptoRSA mCrypto;
    /**
     * Prefix mixed into every MD5 request hash built here (register, open-id register, mobile
     * verify), so the server must use the same value to check them.
     */
    private static String mKey = "YOUR_REQUEST_SIGNING_KEY";
    private static String TAG = "Connection";
    private static Connection sInstance;
    
	private static PaymentApi mPaymentApi;
    private static Credentials mCredentials = null;
	/**
	 * Final and created with the class, so it is never null; the constructor resets it with
	 * Init(null, null) and UpdateUserSession fills it.
	 */
	private static final AlveLixSession mSession = new AlveLixSession();
	/**
	 * Supplies the app, partner, refcode, server and role ids for requests; most request methods
	 * dereference it, so it must be set first.
	 */
	private static AppData mAppData;
	private static String mDeviceId;

    private static final int MAX_ATTEMPTS = 3;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    public static boolean checkFirst = false;

    /**
     * Updated only by CheckExpiredConnection: the counter goes up on each expired-session result
     * and back to 0 on any other result.
     */
    private static int mRequestCount;
    private static Date mRequestTime;

    /**
     * Pending quick-purchase item; once set it is added to every later SendPaymentRequest until it
     * is reset.
     */
    private static DataQuickPurchase mDataQuickPurchase;

    /**
     * Set to true by each UpdateUserSession call; nothing here sets it back to false.
     */
    public static boolean mIsFirstLogin;
    /**
     * Maps user name (OAuth token) to its secret, saved in the "_SG_CREDENTIALS" cache so a secret
     * survives when the main credentials are saved without one.
     */
    static HashMap<String, String> mUserAccounts;
    public static Connection getInstance(){ return sInstance;}
	public static PaymentApi getPaymentApi(){ return mPaymentApi;}
    /**
     * Never returns null: when nothing was set it returns a new empty item with cost 0, which
     * SendPaymentRequest then skips because of the zero cost; the new item is not stored.
     */
    public static DataQuickPurchase getDataQuickPurchase(){
        if(mDataQuickPurchase != null){
            return  mDataQuickPurchase;
        }
        return new DataQuickPurchase("","",0);
    }
	/**
	 * Logged in only when AlveLix is initialized and the session reports a login; the mSession
	 * null check can never fail because the field is final and set at load.
	 */
	public static boolean isLogin() { return AlveLix.isInitialized() && mSession != null && mSession.isLogin();}
	public static AlveLixSession getSession() { return mSession;}
	public static User getCurrentUser() { return mSession.getUser(); }

	public static AppData getAppData() { return mAppData; }
    /**
     * Instance getter for a static field, so every instance returns the id given to the most
     * recent constructor.
     */
    public String getDeviceId() { return mDeviceId; }
    public static void setAppData(AppData appdata){ mAppData = appdata; }

    /**
     * Order matters here: mContext is assigned before getCredentials, because loading credentials
     * reads the disk cache through the context.
     */
    public Connection(Context context, String deviceId, ConfigData configData) throws InvalidConfigurationException{
        // Sets the reference time used by the expired-session bookkeeping in
        // CheckExpiredConnection.
        mRequestTime = new Date();
        sInstance = this;
        // Clears any previous user and session id, so a new Connection always starts logged out in
        // memory.
        mSession.Init(null, null);
		mPaymentApi = new PaymentApi();
		mPaymentApi.mServerMode = configData.getServerMode();
		mPaymentApi.mExParams = configData.getExParams();
		// RSA signing is set up only when both consumer key and secret are non-empty; if Init
		// fails, the crypto is dropped rather than half-configured.
		if(!Utils.isEmpty(configData.mConsumerKey) && !Utils.isEmpty(configData.mConsumerSecret) ) {
			mCrypto = new CryptoRSA();
			if(mCrypto.Init(context, configData.mConsumerKey, configData.mConsumerSecret)) {
				mPaymentApi.setCrypto(mCrypto);
			}
			else {
				mCrypto = null;
			}
		}
		mPaymentApi.setServerUrl(configData.getPaymentUrl());
        mContext=context;
    	mDeviceId = deviceId;
        // Loads the saved Credentials from disk, or creates empty ones, so mCredentials is
        // non-null before any login callback calls UpdateUserSession.
        getCredentials();
        MLog.d(TAG, "constructor Connection" );

        String appsFlyKey = null;
        String adflexKey = null;
        // Both keys are read in one try, so if the AppsFlyer key resource is missing the AdFlex
        // key is never read and stays null, and AdFlex tracking is skipped.
        try {
            appsFlyKey = mContext.getResources().getString(R.string.AppsFlyerKey);
            adflexKey = mContext.getResources().getString(R.string.AdFlexKey);
        } catch (Resources.NotFoundException e) {

        }
        // With no AppsFlyer key resource, the built-in default key is used so install tracking
        // still starts.
        if(appsFlyKey == null) {
            appsFlyKey = "YOUR_APPSFLYER_DEV_KEY";
        }

        // AdFlex tracking starts only when its key resource exists and is non-empty.
        if(!Utils.isEmpty(adflexKey)) {
            AdFlexTracker.getInstance(mContext).setApId(adflexKey);
            AdFlexTracker.getInstance(mContext).track();
        }

        AppsFlyerLib.setAppsFlyerKey(appsFlyKey);
        // Revenue events from AppsFlyer are reported in Vietnamese dong.
        AppsFlyerLib.setCurrencyCode("VND");
        AppsFlyerLib.sendTracking(context.getApplicationContext());
    }

    public static void Connect(final AsyncHttpResponseHandler handler){

    }

    /**
     * Delegates to PaymentApi; calling it before any Connection is built fails because mPaymentApi
     * is still null.
     */
    public boolean isConnected() {
        return mPaymentApi.isConnected();
    }


    /**
     * Replays the stored login in the background and returns 1 if a replay was started, 0 if there
     * was no logged-in session or no credentials. Results are not passed on; on success the called
     * method runs UpdateUserSession itself.
     */
    public static int ReLogin() {
        int handled = 0;
        if(mSession.isLogin() && mCredentials != null){
            // Types other than ACCOUNT_SGAME go through open-id registration; the stored consumer
            // key is passed as the token and the stored OAuth token as the user name, which is how
            // UpdateUserSession saved them.
            if(mCredentials.userType != null && !ACCOUNT_SGAME.equals(mCredentials.userType)){

                RegisterOpenIdUser(mCredentials.getConsumerKey(), mCredentials.getOAuthToken(), mCredentials.userType,
                        "", mCredentials.getConsumerKey(), new IRequestHandler() {
                    @Override
                    public void onError(Error ex, String message) {

                    }

                    @Override
                    public void onComplete(RequestResult response) {

                    }
                });
            }
            else{
                // ACCOUNT_SGAME, or a null type, logs in again with the saved user name and
                // password.
                LoginSgameAccount(mCredentials.getOAuthToken(), mCredentials.getOAuthTokenSecret(),new IRequestHandler() {
                    @Override
                    public void onError(Error ex, String message) {

                    }

                    @Override
                    public void onComplete(RequestResult response) {

                    }
                });
            }
            handled = 1;
        }
        return handled;
    }

    /**
     * Result code -17 is handled the same as the session-expired code: a relogin is started, the
     * time is recorded and mRequestCount goes up; any other code resets the count. It returns 0 in
     * every case, so callers treat the result as not handled.
     */
    public static int CheckExpiredConnection(String path, RequestResult result) {
        Date curTime = new Date();

        if(result.code == -17 || result.code == ErrorMap.SESSION_EXPIRED.getCode()) {
            ReLogin();
            mRequestTime = curTime;
            mRequestCount ++;
        }
        else {
            mRequestCount = 0;
        }
        return 0; // return not handled
    }

    /**
     * Logs in with user name and password and, on a SUCCESS code, builds a User from the response
     * and calls UpdateUserSession with the session id PaymentApi now holds.
     */
    public static void LoginSgameAccount(final String userName, final String pass, final IRequestHandler handler) {
        try {
            // Any exception thrown before the request is sent, for example when mAppData is still
            // null, lands in the outer catch and is reported as an EXCEPTION error.
            mPaymentApi.Login(userName, pass, mAppData.mPartnerId, mAppData.mRefcode, mAppData.getAppId(), mDeviceId, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    MLog.d(TAG, "Succesfully login for user");

                    if (value.code == ErrorMap.SUCCESS.getCode()) {

                        try {

                            User user = new User();
                            // getInt throws when "userId" is missing or not a number, so such a
                            // response becomes an EXCEPTION error instead of a session with uid 0.
                            user.uid = value.values.getInt("userId");
                            user.username = userName;
                            user.displayname = value.values.optString("fullName");
                            sInstance.UpdateUserSession(user, pass, ACCOUNT_SGAME, mPaymentApi.getSessionId(), "");

                            handler.onComplete(value);
                        } catch (JSONException ex) {
                            handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
                        }

                    } else {
                        // A reply that arrives but carries a non-success code is passed on as an
                        // error with the server's code and message.
                        handler.onError(new Error(value.code, value.message), null);
                    }
                }

                @Override
                public void onFailure(Error ex, String error, String path) {
                    MLog.e(TAG, ex.getMessage());
                    handler.onError(ex, error);
                }
            }, false);
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Registers a user name and password account. With convertUser set and current credentials of
     * device-id or Facebook type, the request also names the old account so the server can convert
     * it.
     */
    public static final void RegisterSgameAccount(final String userName, final String password, final String email, final String mobile, boolean convertUser, final IRequestHandler handler) {
        try {
            String hash = "";
            String deviceUserData = "";

            Credentials credentials = Connection.getCredentials();

            // Conversion applies only to the device-id and Facebook types; any other current type,
            // or convertUser false, registers a fresh account with empty deviceUserData.
            if(convertUser && credentials != null && (ACCOUNT_DEVICEID.equals(credentials.userType) || ACCOUNT_FACEBOOK.equals(credentials.userType))){

                if(ACCOUNT_DEVICEID.equals(credentials.userType)) {
                    // The conversion hash adds device id and old user id to the fields. Example:
                    // userId 42, token "dev1", device "abc" gives deviceUserData
                    // "userId=42&userName=dev1&deviceId=abc".
                    hash = StringEncrypt.md5Encode(mKey + userName + password + email + mDeviceId + Integer.toString(credentials.userId));
                    deviceUserData = String.format("userId=%d&userName=%s&deviceId=%s", credentials.userId, credentials.getOAuthToken(), mDeviceId);

                }
                else {
                    // Facebook conversion uses the same hash as device-id conversion but also
                    // sends the old userType in deviceUserData.
                    hash = StringEncrypt.md5Encode(mKey + userName + password + email + mDeviceId + Integer.toString(credentials.userId));
                    deviceUserData = String.format("userId=%d&userName=%s&deviceId=%s&userType=%s", credentials.userId, credentials.getOAuthToken(), mDeviceId, credentials.userType);
                }
            }
            else {
                // Plain registration hashes only the key, user name, password and email.
                hash = StringEncrypt.md5Encode(mKey + userName + password + email);
            }

            mPaymentApi.register(userName, password, mDeviceId, email, mobile, mAppData.mPartnerId, mAppData.mRefcode, mAppData.getAppId(), deviceUserData, hash, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    MLog.d(TAG, "Succesfully RegisterSgameAccount for user");

                    if (value.code == ErrorMap.SUCCESS.getCode()) {
                        try {
                            User user = new User();
                            // The display name starts as the user name, since registration sends
                            // no full name.
                            user.username = user.displayname = userName;
                            user.uid = value.values.getInt("userId");

                            sInstance.UpdateUserSession(user, password, ACCOUNT_SGAME, mPaymentApi.getSessionId(), "");

                            // The caller hears of success before the registration events are sent
                            // to AppsFlyer and the analytics tracker.
                            handler.onComplete(value);

                            AppsFlyerLib.sendTrackingWithEvent(mContext, EVENT_REGISTER, "");
                            Tracker tracker = AlveLix.getTracker(AlveLix.TrackerName.APP_TRACKER);
                            tracker.send(new HitBuilders.EventBuilder().setCategory("USER").setAction(EVENT_REGISTER).build());

                        } catch (JSONException ex) {
                            handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
                        }
                    } else {
                        handler.onError(new Error(value.code, value.message), null);
                    }
                }

                @Override
                public void onFailure(Error ex, String error, String path) {
                    MLog.e(TAG, ex.getMessage());
                    handler.onError(ex, error.toString());
                }

            }, false);
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Returns a new empty Credentials; loadCredentials uses it when nothing is saved on disk.
     */
    public static Credentials createCredentials() {
        return new Credentials();
    }

    /**
     * True only when both the saved user name (OAuth token) and the secret are non-empty, whether
     * or not the session is logged in.
     */
    public static boolean IsSavedCredentials() {
        return mCredentials != null && !Utils.isEmpty(mCredentials.getOAuthToken()) && !Utils.isEmpty(mCredentials.getOAuthTokenSecret());
    }


    /**
     * Shared success step of every login path. It copies the user into mCredentials, fills the
     * session and PaymentApi session id, sends a login event, saves the credentials, refreshes the
     * user and loads game data if none is loaded. It needs mCredentials to be non-null, which the
     * constructor ensures.
     */
    private boolean UpdateUserSession(User user,final String pass, final String accountType, final String sessionId,  final String mobileKey) {
        Connection.mCredentials.setOAuthToken(user.username);
        Connection.mCredentials.setOAuthTokenSecret(pass);
        // The "mobileKey" argument is kept as the consumer key: it is the open-id token or mobile
        // number, and empty for user name and password accounts. ReLogin reads it back.
        Connection.mCredentials.setConsumerKey(mobileKey);
        Connection.mCredentials.userId = user.uid;
        mIsFirstLogin = true;
        // An empty display name falls back to the user name, so the UI always has a name to show.
        if(Utils.isEmpty(user.displayname)) user.displayname = user.username;
        // The account type goes to both the credentials (read by ReLogin) and the user object.
        mCredentials.userType = user.accountType = accountType;

        mSession.Init(user, sessionId);
        mPaymentApi.setSessionId(sessionId);
        Tracker tracker = AlveLix.getTracker(AlveLix.TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder().setCategory("USER").setAction(EVENT_LOGIN).build());
        // Saving comes after the credentials are filled, so the stored copy matches the new
        // session.
        SaveCredentials();
        // Passing null means the refreshed user only updates mSession and no caller is told.
        Connection.getCurrentUser(null);
        // Game data is fetched only when no current game with an id exists; the session's game is
        // set to whatever comes back, even null on failure, while Game.curGame changes only on
        // success.
        if (Game.curGame == null || Game.curGame.id == null) {
            Connection.GetGameData(null, true, new IGetGameCallback() {
                @Override
                public void onComplete(SimpleAPIStatus status, Error error, Game game) {
                    Connection.mSession.setGame(game);
                    if (game != null && status == SimpleAPIStatus.success) {
                        Game.curGame = game;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Registers or logs in a third-party account (type in accountType) identified by token and
     * user name; the server answers with a user id, user name and password, which become the
     * session credentials.
     */
    public static final void RegisterOpenIdUser(final String token, final String userName, final String accountType,final String fullName, String mobile, final IRequestHandler handler) {

        // Computed before the try block, so it runs even when the request setup later fails.
        String hash = StringEncrypt.md5Encode(mKey + userName + accountType + mDeviceId);
        try {
            mPaymentApi.registerOpenIdUser(token, userName, accountType, fullName, mDeviceId, mobile, hash, mAppData.mPartnerId, mAppData.mRefcode, mAppData.getAppId(), new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    MLog.d(TAG, "Succesfully registerOpenIdUser for user");

                    if (value.code == ErrorMap.SUCCESS.getCode()) {
                        try {
                            User user = new User();
                            // optInt and optString return 0 or "" for missing fields instead of
                            // throwing, so a reply without them still opens a session with those
                            // defaults.
                            user.uid = value.values.optInt("userId");
                            user.username = value.values.optString("userName");
                            String pass = value.values.optString("passw");
                            // The open-id token is stored as the consumer key, which ReLogin later
                            // passes back as the token.
                            sInstance.UpdateUserSession(user, pass, accountType, mPaymentApi.getSessionId(), token);
                            handler.onComplete(value);
                        } catch (Exception ex) {
                            handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
                        }
                    } else {
                        handler.onError(new Error(value.code, value.message), null);
                    }
                }

                @Override
                public void onFailure(Error ex, String error, String path) {
                    MLog.e(TAG, ex.getMessage());
                    handler.onError(ex, error);
                }

            }, false);
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Verifies a mobile number and, on a SUCCESS code, logs in as a "mobile" account with the
     * number stored as the consumer key.
     */
    public static final void VerifyUserMobile(final String mobile, final IRequestHandler handler) {
        String hash = StringEncrypt.md5Encode(mKey + mobile + mDeviceId);
        try {
            mPaymentApi.VerifyUserMobile(mobile, mDeviceId, hash, mAppData.getAppId(), mAppData.mServerId, mAppData.mPartnerId, mAppData.mRefcode, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    MLog.d(TAG, "Succesfully VerifyUserMobile");

                    if (value.code == ErrorMap.SUCCESS.getCode()) {
                        try {
                            User user = new User();
                            user.uid = value.values.optInt("userId");
                            user.username = value.values.optString("userName");
                            String pass = value.values.optString("passw");
                            String accountType = "mobile";

                            // A non-empty "passw" in the reply is taken as a new registration and
                            // sends the "registrationmobile" event.
                            if(!Utils.isEmpty(pass)){
                                AppsFlyerLib.sendTrackingWithEvent(mContext, EVENT_REGISTER + "mobile", "");
                            }

                            sInstance.UpdateUserSession(user, pass, accountType, mPaymentApi.getSessionId(), mobile);
                            handler.onComplete(value);
                        } catch (Exception ex) {
                            handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
                        }
                    } else {

                        // A non-success code is passed to onComplete, not onError, so callers must
                        // check RequestResult.code themselves.
                        handler.onComplete(value);
                    }
                }

                @Override
                public void onFailure(Error ex, String error, String path) {
                    MLog.e(TAG, ex.getMessage());
                    handler.onError(ex, error);
                }

            }, false);
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Clears only the in-memory session; saved credentials stay on disk, so IsSavedCredentials can
     * still return true after logout.
     */
    public static void logout() {
        mPaymentApi.setSessionId(null);

        mSession.setUser(null);
    }

    /**
     * Submits a card top-up. With mAppData unset, it reports INVALID_CONFIGURATION without sending
     * anything.
     */
    public static void AddCardTicket(String userName, String pincode, String serial, String typeCard, String orderId, final IRequestHandler handler, boolean sequence) {
        try {
            if (mAppData == null) {
                handler.onError(new Error(ErrorMap.INVALID_CONFIGURATION), null);
            } else {
                mPaymentApi.AddCardTicket(userName, pincode, serial, typeCard, orderId, mAppData.getAppId(), mAppData.mServerId, mAppData.mPartnerId, mAppData.mRefcode, new AsyncHttpResponseHandler() {
                    @Override
                    public final void onSuccess(RequestResult value, String path) {
                        // Every reply that reaches onSuccess is counted as a purchase, whatever
                        // its result code, and the AppsFlyer and tracker events follow the
                        // caller's callback.
                        handler.onComplete(value);
                        AppsFlyerLib.sendTrackingWithEvent(mContext, EVENT_PURCHASE, "1");
                        Tracker tracker = AlveLix.getTracker(AlveLix.TrackerName.APP_TRACKER);
                        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENT_PURCHASE).setAction("OK").build());
                    }

                    @Override
                    public final void onFailure(Error ex, String error, String path) {
                        handler.onError(ex, error);

                        Tracker tracker = AlveLix.getTracker(AlveLix.TrackerName.APP_TRACKER);
                        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENT_PURCHASE).setAction("FAILED").build());
                    }
                }, sequence);
            }
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Sends coin to a game for the logged-in user. With no session user the uid lookup throws
     * inside the try and is reported as an EXCEPTION error.
     */
    public static void AddCoinToGame(int coin, int gameId, int serverId, final IRequestHandler handler, boolean sequence) {

        try {
            int _serverId = serverId;
            // A serverId of zero or less falls back to the app's server: with serverId 0 and
            // mAppData.mServerId 5, "5" is sent.
            if(serverId <= 0) _serverId = mAppData.mServerId;
            mPaymentApi.addCoin(mSession.getUser().uid, coin, Integer.toString(gameId), Integer.toString(_serverId), new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    handler.onComplete(value);
                }

                @Override
                public final void onFailure(Error ex, String error, String path) {
                    handler.onError(ex, error);
                }
            }, sequence);
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Same server fallback and logged-in requirement as AddCoinToGame, with a product id added for
     * the quick purchase.
     */
    public static void QuickBuyItem(int coin, int gameId, int serverId, String productid, final IRequestHandler handler, boolean sequence) {

        try {
            int _serverId = serverId;
            if(serverId <= 0) _serverId = mAppData.mServerId;
            mPaymentApi.buyQuickItem(mSession.getUser().uid, coin, Integer.toString(gameId), Integer.toString(_serverId),productid, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    handler.onComplete(value);
                }

                @Override
                public final void onFailure(Error ex, String error, String path) {
                    handler.onError(ex, error);
                }
            }, sequence);
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }



    /**
     * Fetches the logged-in user's wallet; without a session user it reports NO_AUTH_TOKEN and
     * sends no request.
     */
    public static void GetCurentUserWallet(final IRequestHandler handler, boolean sequence) {
        try {
            if(mSession != null && mSession.getUser() != null) {
                mPaymentApi.getWallet(mSession.getUser().uid, new AsyncHttpResponseHandler() {
                    @Override
                    public final void onSuccess(RequestResult value, String path) {
                        handler.onComplete(value);
                        // After the caller's callback, a non-empty "IP" field in the reply updates
                        // mMyIP and mIsLocalIP through DelectNetwork.
                        String ip = value.values.optString("IP");
                        if (!Utils.isEmpty(ip))
                        {
                            DelectNetwork(ip);
                        }
                    }

                    @Override
                    public final void onFailure(Error ex, String error, String path) {
                        handler.onError(ex, error);
                    }
                }, sequence);
            }
            else {
                handler.onError(new Error(ErrorMap.NO_AUTH_TOKEN.getCode(), "Session is null"), null);
            }
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Refreshes the logged-in user from the server and merges the reply into the existing session
     * User; onComplete may be null.
     */
    public static void getCurrentUser(final IGetCurrentUserCallback onComplete) {

        if (isLogin()) {
            mPaymentApi.getUser(mSession.getUser().uid, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    Error err = null;
                    if (value.code == ErrorMap.SUCCESS.getCode()) {
                        User user = mSession.getUser();

                        if (user == null) {
                            user = new User();
                        }
                        user.setUserInfo(value.values);
                        mSession.setUser(user);

                        if (onComplete != null) {
                            onComplete.onComplete(SimpleAPIStatus.success, err, user);
                        }
                    } else {
                        err = new Error(value.code, value.message);
                        if (onComplete != null) {
                            onComplete.onComplete(SimpleAPIStatus.error, err, null);
                        }
                    }

                    // The IP check runs after the callback and for both success and error codes,
                    // as long as the reply has an "IP" value.
                    String ip = value.values.optString("IP");
                    if (!Utils.isEmpty(ip))
                    {
                        DelectNetwork(ip);
                    }


                }

                @Override
                public final void onFailure(Error ex, String error, String path) {
                    if (onComplete != null) {
                        onComplete.onComplete(SimpleAPIStatus.error, ex, null);
                    }
                }
            }, false);
        } else {
            // When not logged in, the callback gets an error status with a null Error.
            MLog.d("People:", "Not Logged in");
            if (onComplete != null) {
                onComplete.onComplete(SimpleAPIStatus.error, null, null);
            }
        }
    }

    /**
     * Sends changed user fields and merges the server's reply into the session user. The error
     * paths call handler without a null check, so callers should always pass one.
     */
    public static void updateUserInfo(StringNameValueMap values, final IRequestHandler handler) {

        if (isLogin()) {
            mPaymentApi.updateUser(mSession.getUser().uid,values, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {

                    if (value.code == ErrorMap.SUCCESS.getCode()) {
                        User user = mSession.getUser();
                        user.setUserInfo(value.values);
                        mSession.setUser(user);

                        if (handler != null) {
                            handler.onComplete(value);
                        }
                    } else {
                        Error err = new Error(value.code, value.message);
                        handler.onError(err, null);
                    }
                }

                @Override
                public final void onFailure(Error ex, String error, String path) {
                    handler.onError(ex, error);
                }
            }, false);
        } else {
            // Not logged in is reported with both Error and message null.
            handler.onError(null, null);
        }
    }

    /**
     * Callback for a single user fetch, with success and error kept separate.
     */
    public interface OnGetUserComplete {
        void onSuccess(User user);
        void onError(Error ex);
    }

    /**
     * Lets a caller ask a component to release or close itself.
     */
    public interface IReleaseHandler {
        void Close();
    }

    /**
     * Login callback with two success forms, one carrying the session, credentials and cookie
     * store and one bare, plus an error form.
     */
    public interface ILoginRequestHandler {
        void onComplete(AlveLixSession session, Credentials credentials, CookieStore coolieStore);
        void onComplete();
        void onError(Error ex, String message);
    }

    /**
     * Reports one page of friends: startIndex and total describe where the page sits in the full
     * list.
     */
    public interface IGetFriendsCallback {
        void onComplete(SimpleAPIStatus status, Error error, List<Friend> friendList, int startIndex, int total);

    }

    public interface IGetCurrentUserCallback {
        void onComplete(SimpleAPIStatus status, Error error, User user);
    }

    public interface IGetGameCallback {
        void onComplete(SimpleAPIStatus status, Error error, Game game);
    }

    /**
     * Looks up any user by uid and builds a User only from the reply's "basic_info" object; a
     * missing object is reported as an EXCEPTION error.
     */
    public static void getUser(int uid, final IGetUserCallback onComplete) {

        mPaymentApi.getUser(uid, new AsyncHttpResponseHandler(null) {
            @Override
            public void onSuccess(RequestResult value, String path) {
                User user = new User();
                try {
                    user.setFromJson(value.values.getJSONObject("basic_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onComplete.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null);
                    return;
                }

                onComplete.onComplete(SimpleAPIStatus.success, null, user);
            }

            @Override
            public void onFailure(Error ex, String error, String path) {
                onComplete.onComplete(SimpleAPIStatus.error, ex, null);
            }
        }, false);
    }


    /**
     * Returns a page of users along with the paging details for further pages.
     */
    public interface OnGetUsersComplete {
        void onSuccess(ArrayList<User> users, PagingResult pagingResult);
        void onError(Error ex);
    }

    public interface ISendFriendInvite {
        void onComplete(SimpleAPIStatus status, Error error);

    }

    /**
     * Loads the configured app's game record and returns the first entry of the reply's "games"
     * array. A request is sent only when accessToken is null; for any other token no request is
     * made and handler is not called.
     */
    public static void GetGameData(String accessToken, boolean isInfoDetail, final IGetGameCallback handler) {


        try {
            AsyncHttpResponseHandler responeHandler = new AsyncHttpResponseHandler(null) {
                @Override
                public final void onSuccess(RequestResult value, String path) {

                    Game game = null;
                    Error err = null;
                    SimpleAPIStatus status = SimpleAPIStatus.error;
                    Object ob = value.values.opt("games");
                    // A missing or non-array "games" value is reported with the server's code and
                    // message.
                    if (ob != null && ob instanceof JSONArray) {
                        JSONArray array = (JSONArray) ob;
                        try {
                            // An empty array makes get(0) throw a JSONException, which is reported
                            // as an EXCEPTION error with a null game.
                            JSONObject game_json = (JSONObject) array.get(0);
                            game = Game.createFromJson(game_json);
                            status = SimpleAPIStatus.success;

                        } catch (JSONException e) {
                            e.printStackTrace();

                            err = (new Error(ErrorMap.EXCEPTION, e));
                        }
                    } else {
                        err = (new Error(value.code, value.message));
                    }
                    handler.onComplete(status, err, game);
                }

                @Override
                public final void onFailure(Error ex, String error, String path) {

                    handler.onComplete(SimpleAPIStatus.error, ex, null);
                }
            };

            String field = null;
            // With detail requested, "key" is sent as the field name; otherwise the field is left
            // null.
            if (isInfoDetail) {
                field = "key";
            }
            if (accessToken == null) {
                mPaymentApi.getGameByGameId(mAppData.getAppId(), field, responeHandler, false);
            }
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Receives the user fetched by getUser, or the error status and Error.
     */
    public interface IGetUserCallback {
        void onComplete(SimpleAPIStatus status, Error error, User user);
    }

    /**
     * Receives the result or the error of a request.
     */
    public interface IRequestHandler {

        void onComplete(RequestResult presult);

        void onError(Error ex, String error);

    }	// IRequestHandler

    /**
     * Copies each Bundle entry into request parameters and calls methodName with nothing else
     * added. Bundle.getString reads values that are not Strings as null.
     */
    public static void SendAuthenRequest(final AppData appData, final String methodName, android.os.Bundle data, final IRequestHandler handler) {
        StringNameValueMap param = new StringNameValueMap();
        Set<String> keys = data.keySet();
        Iterator<String> it = keys.iterator();
        while(it.hasNext())
        {
            String key = it.next();
            String sVal = data.getString(key);

            param.Add(key, sVal);
        }

        mPaymentApi.request(methodName, param, new AsyncHttpResponseHandler() {
            @Override
            public final void onSuccess(RequestResult value, String path) {
                handler.onComplete(value);
            }

            @Override
            public final void onFailure(Error ex, String error, String path) {
                handler.onError(ex, error);
            }
        }, false);
    }

    /**
     * Sends a payment call built from the Bundle entries plus the logged-in user id, the app's
     * game, partner, refcode, server and role ids, and any pending quick-purchase item; isSync is
     * handed to PaymentApi.
     */
    public static void SendPaymentRequest(final AppData appData, final String methodName, android.os.Bundle data, final IRequestHandler handler, boolean isSync) {
        StringNameValueMap param = new StringNameValueMap();
        Set<String> keys = data.keySet();
        Iterator<String> it = keys.iterator();
        while(it.hasNext())
        {
            String key = it.next();
            String sVal = data.getString(key);

            param.Add(key, sVal);
        }

        User user = mSession.getUser();
        // userId is added only for a session user with a positive uid, so anonymous payments omit
        // it.
        if(user != null && user.uid > 0){
            param.Add("userId",user.uid);
        }

        // A null appData argument falls back to the shared mAppData; if both are null, no game
        // parameters are added.
        AppData _appData = appData;
        if(_appData == null){
            _appData = mAppData;
        }

        if(_appData != null){
            param.Add("gameId",_appData.getAppId());
            param.Add("partnerId", _appData.mPartnerId);
            param.Add("refcode",_appData.mRefcode);
            param.Add("gameServerId", _appData.mServerId);
            param.Add("roleId", _appData.mRoleId);
        }

        DataQuickPurchase quickPurchase = getDataQuickPurchase();
        // The item is attached only when its cost is non-zero and both id and name are non-empty,
        // which rules out the empty default from getDataQuickPurchase.
        if(quickPurchase != null && quickPurchase.getItemCost() != 0 && !quickPurchase.getItemId().equals("") && !quickPurchase.getItemName().equals("")){
            param.Add("amount", quickPurchase.getItemCost());
            param.Add("productId", quickPurchase.getItemId());
        }

        mPaymentApi.request(methodName, param, new AsyncHttpResponseHandler(null) {
            @Override
            public final void onSuccess(RequestResult value, String path) {
                handler.onComplete(value);
            }

            @Override
            public final void onFailure(Error ex, String error, String path) {
                handler.onError(ex, error);
            }
        }, isSync);
    }

    /**
     * Variant for use before a session exists: the user and game ids come from the arguments
     * rather than the session or mAppData, and no quick-purchase item is added.
     */
    public static void SendPaymentRequestWhenOpenApp(final int userId, final String userName, final int gameId, final int partnerId, final int refcode, final int gameServer, final String methodName, android.os.Bundle data, final IRequestHandler handler, boolean isSync) {
        StringNameValueMap param = new StringNameValueMap();
        Set<String> keys = data.keySet();
        Iterator<String> it = keys.iterator();
        while(it.hasNext())
        {
            String key = it.next();
            String sVal = data.getString(key);

            param.Add(key, sVal);
        }

        param.Add("userId" ,userId);
        param.Add("userName" ,userName);

        param.Add("gameId", gameId);
        param.Add("partnerId", partnerId);
        param.Add("refcode", refcode);
        param.Add("gameServerId", gameServer);

        mPaymentApi.request(methodName, param, new AsyncHttpResponseHandler(null) {
            @Override
            public final void onSuccess(RequestResult value, String path) {
                handler.onComplete(value);
            }

            @Override
            public final void onFailure(Error ex, String error, String path) {
                handler.onError(ex, error);
            }
        }, isSync);
    }


    /**
     * Builds the server list from numbered reply fields name0/gsid0, name1/gsid1 and so on,
     * without checking the result code.
     */
    public static void GetGameServerList(final int gameid, final OnGetServerListComplete handler) {
        mPaymentApi.getServerList(gameid, new AsyncHttpResponseHandler() {
            @Override
            public final void onSuccess(RequestResult value, String path) {

                ArrayList<PairValue> servers = new ArrayList<PairValue>();
                // Reading stops at the first empty name or after 100 entries. Example: name0 "S1",
                // gsid0 "11", name1 empty gives one pair ("S1", "11").
                for (int i = 0; i < 100; i++) {
                    String strkey = String.format("name%d", i);
                    String name = value.values.optString(strkey);
                    if(Utils.isEmpty(name)) {
                        break;
                    }
                    strkey = String.format("gsid%d", i);
                    String val = value.values.optString(strkey);
                    servers.add(new PairValue(name, val));
                }

                handler.onSuccess(servers);

            }

            @Override
            public final void onFailure(Error ex, String error, String path) {

                handler.onError(ex);
            }
        }, false);
    }

    /**
     * Claims gift packages for the configured app and server; with mAppData unset it reports
     * INVALID_CONFIGURATION without sending anything.
     */
    public static void AddGift(String packages, final IRequestHandler handler, boolean sequence) {
        try {
            if (mAppData == null) {
                handler.onError(new Error(ErrorMap.INVALID_CONFIGURATION), null);
            } else {
                mPaymentApi.AddGift(mAppData.getAppId(), mAppData.mServerId,packages, new AsyncHttpResponseHandler() {
                    @Override
                    public final void onSuccess(RequestResult value, String path) {

                        handler.onComplete(value);

                    }

                    @Override
                    public final void onFailure(Error ex, String error, String path) {

                        handler.onError(ex, error);
                    }
                }, sequence);
            }
        } catch (Exception e) {
            MLog.d(TAG, e.getMessage(), e);
            handler.onError(new Error(ErrorMap.EXCEPTION, e), null);
        }
    }

    /**
     * Asks the server's "myip" method for the caller's address. The reply goes to the handler
     * only; this method does not update mMyIP.
     */
    public static void GetMyIP(final IRequestHandler handler) {
        StringNameValueMap param = new StringNameValueMap();


        try {
            mPaymentApi.request("myip", param, new AsyncHttpResponseHandler() {
                @Override
                public final void onSuccess(RequestResult value, String path) {
                    handler.onComplete(value);
                }

                @Override
                public final void onFailure(Error ex, String error, String path) {
                    handler.onError(ex, error);

                }
            }, false);
        } catch (Exception e) {
            // An exception while sending is only logged; the handler is not called.
            MLog.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Receives the (name, server id) pairs built by GetGameServerList.
     */
    public interface OnGetServerListComplete {
        void onSuccess(ArrayList<PairValue> servers);
        void onError(Error ex);
    }

    /**
     * Callback for a list of notification messages.
     */
    public interface OnGetMessagesComplete {
        void onComplete(ArrayList<NotifyMessage> noties);
        void onError(Error ex);
    }


    /**
     * Reloads from disk when nothing is held in memory or no user name is set, so a fresh process
     * picks up the last saved login.
     */
    public static Credentials getCredentials() {
        if(mCredentials == null || mCredentials.getOAuthToken() == null){
            loadCredentials();
        }

        return mCredentials;
    }

    /**
     * Removes the main credentials file only when it can be loaded; the user-name-to-secret map in
     * "_SG_CREDENTIALS" is kept.
     */
    private static synchronized void deleteCredentials() {
        try{
            Object objData = CacheDisk.Load(mContext, "__SG_CREDENTIALS");
            if (objData != null) {
                mContext.deleteFile("__SG_CREDENTIALS");
            }
        } catch (Exception ex) {
            MLog.d(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Returns true when saved credentials were found. In that case the secret is overwritten with
     * the one kept for the same user name in the "_SG_CREDENTIALS" map when that one is non-empty.
     */
    public static synchronized boolean loadCredentials() {
        try{
            Object objData = CacheDisk.Load(mContext, "__SG_CREDENTIALS");
            if (objData != null) {

                mCredentials = (Credentials) objData;
                mUserAccounts = (HashMap<String, String>) CacheDisk.Load(mContext, "_SG_CREDENTIALS");
                if(mUserAccounts != null) {
                    String old_secrect = mUserAccounts.get(mCredentials.getOAuthToken());
                    if(!Utils.isEmpty(old_secrect)){
                        mCredentials.setOAuthTokenSecret(old_secrect);
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            MLog.d(TAG, ex.getMessage(), ex);
        }
        // not log in
        if(mCredentials == null){
            mCredentials = createCredentials();
        }
        return false;
    }

    /**
     * Writes the credentials, then updates the user-name-to-secret map and writes it too. A
     * non-empty secret is recorded; an empty one is filled from the map in memory only, since the
     * credentials file was already written.
     */
    private static synchronized void SaveCredentials(){
        try {
            if(mCredentials != null)
            {
                CacheDisk.Save(mContext, "__SG_CREDENTIALS", mCredentials);

                if(mUserAccounts == null) mUserAccounts = new HashMap<String, String>();

                String secrect = mCredentials.getOAuthTokenSecret();
                if(!Utils.isEmpty(secrect)) {
                    mUserAccounts.put(mCredentials.getOAuthToken(),secrect);
                }
                else {
                    String old_secrect = mUserAccounts.get(mCredentials.getOAuthToken());
                    if(old_secrect != null) {
                        mCredentials.setOAuthTokenSecret(old_secrect);
                    }
                }
                CacheDisk.Save(mContext, "_SG_CREDENTIALS", mUserAccounts);
            }
        } catch (IOException ex) {

            MLog.d(TAG, "Failed to cache data with error - ", ex);
        }
    }

    /**
     * Set by DelectNetwork from the last IP it checked; it keeps its old value when a check fails.
     */
    public static boolean mIsLocalIP = false;
    // Checks the IP against the Base64-encoded ranges in R.string.sgame_key; returns 1 on success, 0 on failure.
    public static int DelectNetwork(String ip)
    {
        int result = 0;
        // The IP is stored before the range check, so mMyIP updates even when the check throws and
        // 0 is returned.
        mMyIP = ip;
        try {
            IpRanges ipRanges = new IpRanges();
            String ip_info = mContext.getString(R.string.sgame_key);
            String ip_key = new String(Base64.decode(ip_info, 0));
            ipRanges.Init(ip_key);
            mIsLocalIP = ipRanges.isInRange(ip);
            result = 1;
        }
        catch (Exception e){

        }

        return result;
    }

    /**
     * Reuses the existing item, resetting it before setting cost, id and name, or creates the
     * first one. SendPaymentRequest adds it to each payment until it is reset.
     */
    public static void makeInfoQuickPurchase(String id, String name, int cost){
        if(mDataQuickPurchase != null){
            mDataQuickPurchase.resetData();
            mDataQuickPurchase.setItemCost(cost);
            mDataQuickPurchase.setItemId(id);
            mDataQuickPurchase.setItemName(name);
        }
        else {
            mDataQuickPurchase = new DataQuickPurchase( id,  name,  cost);
        }
    }

    /**
     * Resets the pending item without dropping it; calling this when none was ever made does
     * nothing.
     */
    public static void resetDataQuickPurchase(){
        if(mDataQuickPurchase != null){
            mDataQuickPurchase.resetData();
        }
    }

}
