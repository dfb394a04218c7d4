// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here. Graph
// requests are answered in this process, from the main looper like the SDK's async task:
// "me" (optionally limited by the "fields" parameter) and "me/friends" from the local identity in
// Settings, a POST to "me/photos" is kept in Settings.uploadedPhotos, and any other path is looked up
// in Settings.appRequests (the app request ids the requests dialog hands out).
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Graph requests are answered on the main looper, and executeAsync returns nothing, unlike the
 * SDK, where it returns a RequestAsyncTask.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static int photoCount;
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, response -> {
			if (callback != null) {
				GraphObject user = response.getGraphObject();
				callback.onCompleted(user == null ? null : user.cast(GraphUser.class), response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void executeAsync() {
		Session.post(() -> {
			Response response = execute();
			if (callback != null) {
				callback.onCompleted(response);
			}
		});
	}

	/**
	 * Unlike the SDK, which sends all the requests as one batched HTTP call, this posts each
	 * request separately. Each then gets its own answer and callback, in array order.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(104, "An access token is required to request this resource."));
		}
		try {
			JSONObject result;
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/photos")) {
				Bundle photo = new Bundle(parameters);
				photo.putString("id", "2000000" + (++photoCount));
				Settings.uploadedPhotos.add(photo);
				result = new JSONObject().put("id", photo.getString("id"));
			} else if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
				result = me(parameters.getString("fields"));
			} else if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> friend : Settings.friends.entrySet()) {
					data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
				}
				result = new JSONObject().put("data", data);
			} else if (httpMethod == HttpMethod.GET && Settings.appRequests.containsKey(graphPath)) {
				result = Settings.appRequests.get(graphPath);
			} else {
				return new Response(null, new FacebookRequestError(803,
						"(#803) Some of the aliases you requested do not exist: " + graphPath));
			}
			return new Response(GraphObject.Factory.create(result, GraphObject.class), null);
		} catch (JSONException e) {
			throw new FacebookException(e.toString());
		}
	}

	/** The local identity; with fields, only those of them it has. */
	private static JSONObject me(String fields) throws JSONException {
		JSONObject me = new JSONObject().put("id", Settings.userId).put("name", Settings.userName)
				.put("username", Settings.userUsername).put("gender", Settings.userGender)
				.put("token_for_business", Settings.userTokenForBusiness);
		if (Settings.userCity != null || Settings.userCountry != null) {
			me.put("location", new JSONObject().putOpt("city", Settings.userCity).putOpt("country", Settings.userCountry));
		}
		if (fields == null) {
			return me;
		}
		JSONObject some = new JSONObject();
		for (String field : fields.split(",")) {
			some.putOpt(field, me.opt(field));
		}
		return some;
	}
}
