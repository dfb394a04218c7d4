/*
 * Builds and sends POST requests to a payment server, with one public method per server operation.
 * Every operation goes through request(), which adds the session and server mode, either encrypts
 * or form-encodes the body, sets the "op" query parameter and runs an ExecuteHttpRequest. The
 * class also adds itself as a filter on the caller's handler, so long responses are decrypted in
 * onProcess and a session returned on success is stored by onSuccess for later requests to carry.
 * The crypto helper must be set before a request for that request to be encrypted. If no URL has
 * been set, the configured payment URL is read on the first request and kept.
 */
package com.alvelix.slauncher.android.network;

import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.ExecuteHttpRequest;
import com.alvelix.network.HttpRequest;
import com.alvelix.network.RequestResult;
import com.alvelix.network.ResponseFilter;
import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.android.Platform;
import com.alvelix.slauncher.android.ServerMode;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.data.DataQuickPurchase;
import com.alvelix.slauncher.data.PagingOption;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.CryptoBase;
import com.alvelix.util.StringEncrypt;
import com.alvelix.util.Utils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;

/**
 * Acts both as the request builder and as the response filter for its own requests, so all
 * requests from one instance share one session, crypto helper and server URL.
 */
public class PaymentApi extends ResponseFilter {
	/**
	 * Stays null until setServerUrl is called or request() fills it from the configuration; once
	 * filled it is reused.
	 */
	protected String 					mServerUrl 		= null;
	/**
	 * Null or empty means no session: requests are sent without a "session" parameter, isConnected
	 * returns false and Logout sends nothing.
	 */
	protected String 					mSessionId 		= null;
	/**
	 * When non-null, request bodies are encrypted and responses longer than 64 characters are
	 * decrypted; when null, both directions are plain.
	 */
	protected CryptoBase				mCrypto			= null;
	/**
	 * When non-null, every entry is added as a query parameter to each request, next to "op".
	 */
	protected Map<String, String>		mExParams		= null;
	/**
	 * Its enum name is sent as the "serverMode" parameter on every request.
	 */
	protected ServerMode				mServerMode		= ServerMode.UNKNOWN;

	public void setCrypto(CryptoBase crypto) {
		mCrypto = crypto;
	}

	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String session) {
		mSessionId = session;
	}
	/**
	 * True only means a non-empty session string is held; it does not check with the server that
	 * the session is still valid.
	 */
	public boolean isConnected() {
		return !Utils.isEmpty(mSessionId);
	}

	@Override
	public String onProcess(String json, String name) {
		String data = json;
		// Responses longer than 64 characters are treated as encrypted
		if(data != null && data.length()>64 && mCrypto != null ) {
			// The decrypted text replaces the raw body for later processing. A 30-character plain
			// JSON reply, for example, passes through unchanged.
			data = mCrypto.DecryptBase64(json);
		}
		return data;
	}

	@Override
	public void onSuccess(RequestResult result, String name) {
		try {
			// Only a success code can update the session, and only when the reply carries a
			// non-empty "session" value; otherwise the stored session is kept. Any exception
			// thrown here is caught and discarded.
			if(result.code == ErrorMap.SUCCESS.getCode()) {
				String session = result.values.optString("session");
				if(!Utils.isEmpty(session)) {
					setSessionId(session);
				}
			}
			else {
				// Non-success results are passed with the operation name to Connection, which
				// decides whether the session has expired.
				Connection.CheckExpiredConnection(name, result);
			}
		} catch (Exception ex) { }
	}

	@Override
	public void onFailure(com.alvelix.slauncher.android.lang.Error error, String json, String name) {
	}

	/**
	 * Returns null and sends nothing when responseHandler is null, because no worker is created.
	 * With sync true the request runs on the calling thread; otherwise it is submitted to a new
	 * cached thread pool and the worker is returned at once. Exceptions while building the request
	 * are reported to the handler as ErrorMap.EXCEPTION with a null body.
	 */
	public ExecuteHttpRequest request(String op, StringNameValueMap params, AsyncHttpResponseHandler responseHandler, boolean sync)
	{
		ExecuteHttpRequest worker = null;
		HttpRequest request = new HttpRequest();
		try {
			UrlEncodedFormEntity param;
			// A caller-supplied map is changed in place: the session and serverMode entries are
			// added to it.
			if(params == null) params = new StringNameValueMap();

			if(mSessionId != null) {
				params.Add("session", mSessionId);
			}
			params.Add("serverMode", mServerMode.name());

			request.setMethod("POST");

			if(mExParams != null)
			{
				request.addQueryParams(mExParams);
			}

			if(mCrypto != null) {
				// The full URL-encoded parameter string is encrypted and sent as Base64 text, so
				// with crypto set the server gets no readable form fields.
				String s = params.getURLEncodeString();
				s = mCrypto.EncryptBase64(s);
				StringEntity se = new StringEntity(s);
				request.setBody(se);
			}
			else {
				param = params.getValues();
				request.setBody(param);
			}
			// This content type is sent whether the body is encrypted text or a form entity.
			request.setHeader("Content-Type", "text/html");
			request.addQueryParam("op", op);

			// The configured URL is read at most once per instance, since the field keeps the
			// value afterwards.
			if(mServerUrl == null) {
				mServerUrl = AlveLix.mConfigData.getPaymentUrl();
			}
			if(responseHandler != null) {
				// Without this registration, the response would skip this object's decryption and
				// session handling.
				responseHandler.AddFilter(this);
				worker = new ExecuteHttpRequest(mServerUrl, op, request, responseHandler);
			}

			if(worker != null) {
				if(sync) {
					worker.run();
				}
				else {
					Executors.newCachedThreadPool().execute(worker);
				}
			}
		}
		catch(Exception ex)
		{
			if(responseHandler != null) {
				responseHandler.onFailure(new com.alvelix.slauncher.android.lang.Error(ErrorMap.EXCEPTION, ex), null, op);
			}
		}
		return worker;
	}

	/**
	 * Sends the "CheckUser" operation; a session in the reply is stored by onSuccess.
	 */
	public ExecuteHttpRequest Login(String userName, String password, int partnerId, int refcode, int gameId, String deviceId, AsyncHttpResponseHandler responseListener, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userName", userName);
		params.Add("password", password);
		params.Add("gameId", gameId);
		params.Add("partnerId", partnerId);
		params.Add("deviceId", deviceId);
		params.Add("refcode", refcode);

		return request("CheckUser", params, responseListener, sync);
	}
	public ExecuteHttpRequest registerOpenIdUser(String token, String paccount,
												 String type, String pid,
												 String device_data, String mobile,
												 String hash,
												 int partnerId, int refcode, int gameId,
												 AsyncHttpResponseHandler responseListener, boolean sync) {

		// A null account returns null without sending anything. The token is sent only when
		// non-null and the mobile only when non-empty.
		if(paccount == null) return null;
		StringNameValueMap params = new StringNameValueMap();
		if (token!=null) params.Add("token", token);
		params.Add("userName", paccount);
		params.Add("accountType", type);
		if (!Utils.isEmpty(mobile))
			params.Add("mobile", mobile);
		params.Add("deviceId", device_data);
		params.Add("fullName", pid);
		params.Add("gameId", gameId);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refcode);
		params.Add("hash", hash);
		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");
		return request("LinkLogin", params, responseListener, sync);
	}
	public ExecuteHttpRequest register(String username, String password,
									   String user_device,
									   String email, String phone,
									   int partnerId, int refcode,
									   int gameId, String device_data,
									   String hashData, AsyncHttpResponseHandler responseListener,
									   boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userName", username);
		params.Add("password", password);
		params.Add("email", email);
		params.Add("mobile", phone);
		params.Add("gameId", gameId);
		params.Add("deviceId", user_device);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refcode);
		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");
		params.Add("device_user", device_data);
		params.Add("hash", hashData);
		return request("RegisterUser", params, responseListener, sync);
	}

	/**
	 * Sends "verify_mobile" with the device name and "android" as the OS, in the same way as
	 * registration.
	 */
	public ExecuteHttpRequest VerifyUserMobile(String mobile, String deviceId, String hash, int gameId, int serverId, int partnerId, int refcode, AsyncHttpResponseHandler responseListener, boolean sync){

		StringNameValueMap params = new StringNameValueMap();
		params.Add("mobile", mobile);
		params.Add("deviceId", deviceId);
		params.Add("hash", hash);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refcode);
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");

		return request("verify_mobile", params, responseListener, sync);
	}

	public ExecuteHttpRequest Logout(AsyncHttpResponseHandler responseListener, boolean bSync) {
		// With no session there is nothing to end, so null is returned; otherwise only the session
		// and serverMode added by request() are sent.
		if(mSessionId == null)return null;
		StringNameValueMap params = new StringNameValueMap();
		return request("Logout", params, responseListener, bSync);
	}

	public ExecuteHttpRequest AddCardTicket(String userName, String pincode, String serial, String telco,  String orderId, int gameId, int serverId, int partnerId, int refcode, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userName", userName);
		params.Add("pincode", pincode);
		params.Add("serial", serial);
		params.Add("typeCard", telco);
		params.Add("orderId", orderId);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refcode);

		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");
		// The role id is read from Connection's app data at call time.
		params.Add("roleId", Connection.getAppData().mRoleId);
		DataQuickPurchase data = Connection.getDataQuickPurchase();
		if (data != null) {
			// The quick-purchase fields are added only when the cost is non-zero and both the item
			// id and the item name are non-empty. "amount" and "productPrice" both carry the item
			// cost.
			if (data.getItemCost()!=0 && !data.getItemId().equals("") && !data.getItemName().equals("")){
				params.Add("amount", data.getItemCost());
				params.Add("productPrice", data.getItemCost());
				params.Add("productId", data.getItemId());
			}
		}
		return request("AddCardTiket", params, responseListener, bSync);
	}

	public ExecuteHttpRequest changePassword(String userName, String currentPassword, String newPassword, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userName", userName);
		params.Add("oldPassword", currentPassword);
		params.Add("newPassword", newPassword);

		return request("ChangePassUser", params, responseListener, bSync);
	}

	public ExecuteHttpRequest getWallet(int uid, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userId", uid);
		return request("GetWallet", params, responseListener, bSync);
	}

	public ExecuteHttpRequest addCoin(int uid, int amount, String gameId, String serverId, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userId", uid);
		params.Add("amount", amount);
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("roleId", Connection.getAppData().mRoleId);
		return request("AddCoin", params, responseListener, bSync);
	}
	/**
	 * Uses the same "AddCoin" operation as addCoin; the only difference is the extra "productId"
	 * parameter.
	 */
	public ExecuteHttpRequest buyQuickItem(int uid, int amount, String gameId, String serverId, String itemId,
						  AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userId", uid);
		params.Add("amount", amount);
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("productId", itemId);
		params.Add("roleId", Connection.getAppData().mRoleId);
		return request("AddCoin", params, responseListener, bSync);
	}
	public ExecuteHttpRequest getGameList(AsyncHttpResponseHandler responseListener, boolean bSync) {
		return request("GetGameList", null, responseListener, bSync);
	}

	public ExecuteHttpRequest getServerList(int game, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("gameId", game);
		return request("GetServerList", params, responseListener, bSync);
	}

	public ExecuteHttpRequest Purchase(int game, int server, String dataPurchase, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("gameId", game);
		params.Add("gameServerId", server);
		params.Add("purchase", dataPurchase);

		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");
		params.Add("roleId", Connection.getAppData().mRoleId);

		return request("Purchase", params, responseListener, bSync);
	}

	public ExecuteHttpRequest AddGift(int gameId, int serverId, String param, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		User user = Connection.getCurrentUser();
		// Returns null without sending when no user is logged in; the user name comes from
		// Connection, not from a parameter.
		if(user == null)return null;
		params.Add("userName", user.username);
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("packages", param);
		return request("AddGift", params, responseListener, bSync);
	}
	public ExecuteHttpRequest GetGiftTable(int gameid, String eventName, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("eventName", eventName);
		params.Add("gameId", gameid);
		return request("GetGiftTable", params, responseListener, bSync);
	}
	/*
	 * User
	 */
	public ExecuteHttpRequest getUser(int uid, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		// The user id is not sent as a parameter; it only enters the hash. With session "abc", uid
		// 7 and time 1000, the hashed text is "abc71000". A null session is formatted as the text
		// "null".
		Date date = new Date();
		long time  = date.getTime();
		params.Add("time", Long.toString(time));
		// The time is in milliseconds and is sent with the hash so the server can rebuild the same
		// string.
		String hashStr = String.format("%s%d%d", mSessionId, uid, time);
		String hash = StringEncrypt.md5Encode(hashStr);
		params.Add("hash", hash);
		return request("GetUser", params, responseListener, bSync);
	}

	public ExecuteHttpRequest updateUser(int uid, StringNameValueMap info, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();

		Date date = new Date();
		long time  = date.getTime();
		params.Add("time", Long.toString(time));
		String hashStr = String.format("%s%d%d", mSessionId, uid, time);

		// Fullname, email, phone and idcard are added to the hashed text in that fixed order, and
		// only when present. With session "s", uid 5, time 9, fullname "A" and phone "P", the
		// hashed text is "s59AP".
		if(info != null) {
			String val = info.Get("fullname");
			if(val != null) {
				hashStr += val;
				params.Add("fullname", val);
			}
			val = info.Get("email");
			if(val != null) {
				hashStr += val;
				params.Add("email", val);
			}
			val = info.Get("phone");
			if(val != null) {
				hashStr += val;
				params.Add("phone", val);
			}
			val = info.Get("idcard");
			if(val != null) {
				hashStr += val;
				params.Add("idcard", val);
			}

			// The avatar is sent but is not part of the hash.
			val = info.Get("avatar");
			if(val != null) {
				params.Add("avatar", val);
			}
		}
		String hash = StringEncrypt.md5Encode(hashStr);
		params.Add("hash", hash);

		return request("UpdateUser", params, responseListener, bSync);
	}
	public ExecuteHttpRequest getGameByGameId(int game, String field, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("gameId", game);
		// The field list is passed through as given, together with the game id and the "android"
		// OS.
		params.Add("fields", field);
		params.Add("os", "android");
		return request("getGame", params, responseListener, bSync);
	}

	public ExecuteHttpRequest getGames( String orderBy, String keyword, PagingOption paging, AsyncHttpResponseHandler responseListener, boolean bSync) {
		StringNameValueMap params = new StringNameValueMap();

		// A null keyword or orderBy is left out, not sent empty.
		if(keyword != null) {
			params.Add("keyword", keyword);
		}
		if(orderBy != null) {
			params.Add("orderby", orderBy);
		}

		// The sort direction is always 0. paging must not be null, because its start and count are
		// read directly.
		params.Add("orderdir", 0);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);

		return request("getGames", params, responseListener, bSync);
	}
}
