/*
 * Static helper that keeps the launcher's Facebook login state and wraps Graph API requests and
 * the Facebook screens. UpdateSession copies the user, token, app id and permissions into a
 * SessionData and hands the user and data to the launcher session from Connection. The
 * executeRequest variants run Graph requests asynchronously. Each maps a Facebook error to onError
 * with FACEBOOK_ERROR, and otherwise calls onComplete with the response JSON, or an empty object
 * when there is none. The Show and GetFriends methods start activities for result; the share and
 * invite ones first clear a static bitmap cache, and share stores its bitmap there under
 * "shareBitmap".
 */
package com.alvelix.slauncher.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.alvelix.MLog;
import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.slauncher.android.AlveLixSession;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.FacebookUser;
import com.alvelix.slauncher.data.SessionData;
import com.alvelix.util.MemoryCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook Graph API interface
 *
 */
public class FacebookSession {
    /**
     * Log tag for the MLog calls below.
     */
    public static final String TAG = FacebookSession.class.getSimpleName();
    private static SessionData mSessionData;
    private static GraphUser mUser;
    private static Context mContext = null;
    /**
     * Created only by the constructor, so getBitmap, putBitmap and clearBitmap need a
     * FacebookSession to have been constructed first, for example through getInstance.
     */
    static MemoryCache<Bitmap> mImageCache;

    private static FacebookSession mInstance;

    /**
     * Each construction replaces the shared instance and the bitmap cache, dropping any cached
     * bitmaps.
     */
    public FacebookSession() {
        mInstance = this;
        mImageCache = new MemoryCache<Bitmap>();
    }

    public void Init(Context context) {
        mContext = context;
    }

    /**
     * A null user only clears mUser; the stored session data and the launcher session keep their
     * previous values. session must be non-null whenever user is.
     */
    public static void UpdateSession(Session session, GraphUser user) {
        mUser = user;
        if (user != null) {
            // A fresh SessionData is built on each call; the permissions are copied into an array
            // now, so permissions granted later appear only after another call.
            SessionData sessionData = new SessionData();
            FacebookUser fbUser = new FacebookUser();
            fbUser.update(user);
            sessionData.orgUser = user.getInnerJSONObject();
            sessionData.token = session.getAccessToken();
            sessionData.appId = session.getApplicationId();
            sessionData.permissions = session.getPermissions().toArray(new String[0]);
            mSessionData = sessionData;
            AlveLixSession sgSession = Connection.getSession();
            sgSession.setUser(fbUser);
            sgSession.setSessionData(sessionData);
        }
    }

    /**
     * Last data stored by UpdateSession, null until it has been called with a non-null user.
     */
    public static SessionData getSession() {
        return mSessionData;
    }

    public static Bitmap getBitmap(String id) {
        return mImageCache.get(id);
    }

    public static void putBitmap(String id, Bitmap bm) {
        mImageCache.put(id, bm);
    }

    public static void clearBitmap()
    {
    	mImageCache.clear();
    }

    public static GraphUser getActivedUser() {
        return mUser;
    }

    /**
     * Creating the instance here also creates the bitmap cache.
     */
    public static FacebookSession getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSession();
        }
        return mInstance;
    }

    /**
     * Copies each entry of the active session's authorization bundle into a JSON object; the
     * result is empty when there is no session or bundle, and on JSONException it holds the
     * entries added before the failure.
     */
    public static JSONObject getSessionData() {
        Session session = Session.getActiveSession();
        JSONObject jsonObject = new JSONObject();
        if (session != null) {
            Bundle bundle = session.getAuthorizationBundle();
            if (bundle != null) {
                try {
                    for (String key : bundle.keySet()) {
                        jsonObject.put(key, bundle.get(key));
                    }
                } catch (JSONException e) {
                    MLog.d(TAG, "Unable to create JSON for bundle values", e);
                }
            }
        }
        return jsonObject;
    }

    /**
     * GET on a Graph path with no extra parameters; on error the Facebook message is passed into
     * the Error together with the FACEBOOK_ERROR code.
     */
    public static void executeRequest(String graphPath, final FBRequestCallback callback) {
        Request request = Request.newGraphPathRequest(Session.getActiveSession(),
                graphPath, new Request.Callback() {

                    @Override
                    public final void onCompleted(Response response) {

                        FacebookRequestError error = response.getError();
                        // This is where we would check the response from Facebook
                        if (error != null) {
                            MLog.d(TAG, "Facebook error " + error.getErrorCode() + ": " + error.getErrorMessage());
                            // Report the error to the callback
                            callback.onError(new com.alvelix.slauncher.android.lang.Error(
                                    ErrorMap.FACEBOOK_ERROR.getCode(), error.getErrorMessage()));
                        } else {
                            GraphObject go = response.getGraphObject();
                            // If there is something to return, let's return it
                            if (go != null) {
                                JSONObject json = go.getInnerJSONObject();
                                callback.onComplete(json);
                            } else // If not, simply execute the callback
                            {
                                // An empty object keeps onComplete's argument non-null when the
                                // response has no graph object.
                                callback.onComplete(new JSONObject());
                            }
                        }
                    }
                });

        request.executeAsync();
    }

    /**
     * The caller supplies the parameters and HTTP method; unlike the two-argument variant, errors
     * pass only ErrorMap.FACEBOOK_ERROR to the callback.
     */
    public static void executeRequest(String graphPath, Bundle parameters,
            HttpMethod method, final FBRequestCallback callback) {
        Request request = new Request(Session.getActiveSession(), graphPath,
                parameters, method, new Request.Callback() {

                    @Override
                    public final void onCompleted(Response response) {

                        FacebookRequestError error = response.getError();
                        // This is where we would check the response from
                        // Facebook
                        if (error != null) {
                            MLog.d(TAG, "Facebook error " + error.getErrorCode() + ": " + error.getErrorMessage());
                            // Report the error to the callback
                            callback.onError(new com.alvelix.slauncher.android.lang.Error(
                                    ErrorMap.FACEBOOK_ERROR));
                        } else {
                            GraphObject go = response.getGraphObject();
                            // If there is something to return, let's return
                            // it
                            if (go != null) {
                                JSONObject json = go.getInnerJSONObject();
                                callback.onComplete(json);
                            } else // If not, simply execute the callback
                            {
                                callback.onComplete(new JSONObject());
                            }
                        }
                    }
                });

        request.executeAsync();
    }

    public static boolean IsSessionValid() {
        Session session = Session.getActiveSession();
        // Valid means an active session exists and is open.
        return (session == null) ? false : session.isOpened();
    }

    /**
     * Closes the active session and clears its token if there is one; callback gets
     * onComplete(null) in every case, so it must not be null.
     */
    public static void Logout(final FBRequestCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        callback.onComplete(null);
    }

    public static void LinkCurrentUserToFacebookAccount(String facebookId,
            String facebookName, final FBRequestCallback callback) {
    }

    public static void GetFacebookUserDetails(final FBRequestCallback callback) {
        Bundle params = new Bundle();
        // Fields requested for the "me" node; the response JSON holds just these fields.
        params.putString("fields",
                "id,name,token_for_business,gender,updated_time,location");
        executeRequest("me", params, HttpMethod.GET, callback);
    }

    /**
     * onError when no user comes back, onComplete with the user's JSON otherwise, and onCancel
     * when there is no active session; a null callback is allowed.
     */
    public static void fetchUserInfo(final FBRequestCallback callback) {
        Session currentSession = Session.getActiveSession();
        if (currentSession != null) {
            Request request = Request.newMeRequest(currentSession,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser me, Response response) {
                            if (callback != null) {
                                if (me == null)
                                    callback.onError(new com.alvelix.slauncher.android.lang.Error(ErrorMap.FACEBOOK_ERROR));
                                else
                                    callback.onComplete(me.getInnerJSONObject());
                            }
                        }
                    });
            Request.executeBatchAsync(request);
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Keeps only the text after the last comma: "11,22,33" requests "33". A comma at index 0 is
     * not stripped, so ",5" stays ",5". Returns false only for null input.
     */
    public static boolean GetRequestData(String inRequestId,
            Request.Callback callback) {
        if (inRequestId == null)
            return false;
        String requestId = inRequestId;
        int pos = inRequestId.lastIndexOf(',');
        if (pos > 0)
            requestId = inRequestId.substring(pos + 1);
        Request request = new Request(Session.getActiveSession(), requestId, null,
                HttpMethod.GET, callback);
        Request.executeBatchAsync(request);
        return true;
    }

    /**
     * The URL's query must hold target_url, and that value's own query must hold request_ids; the
     * request_ids value is returned. The result is null when either '?' or either key is missing,
     * or when an encoding exception occurs.
     */
    public static String GetRequestId(String urlstr) {
        String requestId = null;
        try {
            int pos = urlstr.indexOf('?');
            if (pos >= 0) {
                String query = urlstr.substring(pos + 1);
                String targetUrl = AsyncHttpResponseHandler.splitQuery(query).Get("target_url");
                if (targetUrl != null) {
                    pos = targetUrl.indexOf('?');
                    if (pos >= 0) {
                        targetUrl = targetUrl.substring(pos + 1);
                        requestId = AsyncHttpResponseHandler.splitQuery(targetUrl).Get("request_ids");
                    }
                }

            }
        } catch (UnsupportedEncodingException e) {
        }
        return requestId;
    }

    /**
     * Result interface for the request helpers above: exactly one method is called per request.
     */
    public interface FBRequestCallback {

        void onComplete(JSONObject response);

        void onCancel();

        void onError(com.alvelix.slauncher.android.lang.Error error);
    }

    public static void GetFriends(Activity activity, int requestCode) {
        final Intent intent = new Intent(activity, FBPickFriendsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void ShowNotifyDialog(Activity activity, String launchUri,
            int requestCode) {
        final Intent intent = new Intent(activity, FBNotifyActivity.class);
        intent.putExtra("extra_launch_uri", launchUri);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * The instanceState extras are copied into the intent; the cache is cleared so that only this
     * bitmap, if any, is present under "shareBitmap".
     */
    public static void ShowShareDialog(Activity activity, Bundle instanceState, Bitmap bitmap, int requestCode) {
        final Intent intent = new Intent(activity, FBShareActivity.class);
        intent.putExtras(instanceState);
        clearBitmap();
        if (bitmap != null) {
        	putBitmap("shareBitmap", bitmap);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void ShowInviteDialog(Activity activity, String message,
            int requestCode) {
        final Intent intent = new Intent(activity, FBInviteActivity.class);
        intent.putExtra("message", message);
        clearBitmap();
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requires a non-null active session, since isOpened is called on it directly; when it is not
     * open, onComplete receives a FacebookException and no dialog is shown.
     */
    public static void ShowRequestsDialog(Activity activity, String title,
            String toId, String message, Bundle instanceState,
            WebDialog.OnCompleteListener onComplete) {
        Session session = Session.getActiveSession();
        if (!session.isOpened()) {
            onComplete.onComplete(null, new FacebookException(
                    "Session is not opened"));
        } else {
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
                    activity, session, instanceState)).setOnCompleteListener(
                    onComplete).setMessage(message).setTo(toId).setTitle(title)
                    .build();
            requestsDialog.show();
        }
    }

    /**
     * Serializes each user's JSON to text, in the collection's iteration order.
     */
    public static ArrayList<String> toArrayString(
            Collection<GraphUser> friends) {
        ArrayList<String> arraylist = new ArrayList<String>();
        for (GraphUser user : friends) {
            arraylist.add(user.getInnerJSONObject().toString());
        }
        return arraylist;
    }
}
