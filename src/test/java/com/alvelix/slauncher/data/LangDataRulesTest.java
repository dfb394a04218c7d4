/*
 * Checks how the data classes read their inputs. ErrorMap maps codes to the error_<code> strings,
 * and Error builds its message and detail text from them. Friend and NotifyMessage parse the
 * server's JSON arrays, and an Error survives a Parcel round trip with its cause. UserActivity
 * picks its id from fallback keys. Tests run on the plain Robolectric runner, and ErrorMap.Init
 * must run before any lookup.
 */
package com.alvelix.slauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.lang.Error;
import com.alvelix.slauncher.android.lang.ErrorMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

/** Error texts and the server's friend and notice lists. */
@RunWith(RobolectricTestRunner.class)
public class LangDataRulesTest {
	@Test
	public void errorTextsComeFromTheErrorCodeStrings() {
		Context ctx = RuntimeEnvironment.getApplication();
		ErrorMap.Init(ctx);
		assertEquals(ctx.getString(R.string.error_1010), ErrorMap.LookupDescription(1010));
		// An unknown code gives null rather than a default text.
		assertNull(ErrorMap.LookupDescription(4242));
		Error offline = new Error(ErrorMap.NETWORK_UNAVAILABLE);
		assertEquals(10002, offline.getCode());
		assertEquals(ctx.getString(R.string.error_10002), offline.getMessage());
		// The detail text is the code's description followed directly by the cause's message, so
		// the leading space in the cause is the separator.
		Error failed = new Error(ErrorMap.EXCEPTION, new IOException(" timeout"));
		assertEquals(ctx.getString(R.string.error_1000) + " timeout", failed.getDetailDescription());
		// A null message reads back as an empty string, not null.
		assertEquals("", new Error(7, null).getMessage());
	}

	@Test
	public void friendsParseFromTextIdsAndMissingFieldsAreEmpty() throws Exception {
		// The id arrives as text and is parsed into the int uid; the empty second object checks
		// the defaults.
		ArrayList<Friend> friends = Friend.createArrayFromJson(new JSONArray("[{\"id\":\"42\",\"displayname\":\"Ann\","
				+ "\"username\":\"ann\",\"avatar\":\"a.png\",\"status\":" + Friend.STATUS_INVITE + ",\"friend_mutual\":3,"
				+ "\"game_mutual\":2,\"ngame_played\":5},{}]"));
		Friend ann = friends.get(0);
		assertEquals(42, ann.uid);
		assertEquals("Ann", ann.displayname);
		assertEquals("a.png", ann.avatar);
		assertTrue((ann.status & Friend.STATUS_INVITE) != 0);
		assertEquals(3, ann.friend_mutual);
		assertEquals(2, ann.game_mutual);
		assertEquals(5, ann.ngame_played);
		Friend empty = friends.get(1);
		// Missing fields give 0 for numbers and an empty string for text; passing a JSONObject
		// instead of an array gives null.
		assertEquals(0, empty.uid);
		assertEquals("", empty.username);
		assertNull(Friend.createArrayFromJson(new JSONObject()));
	}

	@Test
	public void noticesTakeContentAsMessageAndTsInSeconds() throws Exception {
		// The content field fills message, and ts in seconds becomes beginTime in milliseconds:
		// 1700000000 becomes 1700000000000.
		ArrayList<NotifyMessage> notices = NotifyMessage.createArrayFromJson(new JSONArray("[{\"id\":7,\"title\":\"Event\","
				+ "\"content\":\"Double gold\",\"link\":\"http://127.0.0.1/e\",\"game\":\"1\",\"type\":2,\"ts\":1700000000}]"));
		NotifyMessage n = notices.get(0);
		assertEquals(7, n.id);
		assertEquals("Double gold", n.message);
		assertEquals("http://127.0.0.1/e", n.link);
		assertEquals(2, n.type);
		assertEquals(1700000000000L, n.beginTime.getTime());
		// An empty array string gives null, not an empty list.
		assertNull(NotifyMessage.createArrayFromJson("[]"));
	}

	/** An Error read back from a parcel keeps its cause, and what follows it in the parcel reads right. */
	@Test
	public void errorParcelsWithItsCause() {
		Parcel p = Parcel.obtain();
		Error sent = new Error(7, "failed");
		sent.initCause(new IOException("timeout"));
		sent.writeToParcel(p, 0);
		// The int written after the Error checks that createFromParcel reads exactly what
		// writeToParcel wrote, cause included.
		p.writeInt(42);
		p.setDataPosition(0);
		Error back = (Error) Error.CREATOR.createFromParcel(p);
		assertEquals("timeout", back.getCause().getMessage());
		assertEquals(42, p.readInt());
		p.recycle();
	}

	/** An activity's id comes from _id, else activity_id, else id. */
	@Test
	public void activityIdFallsBackToActivityId() throws Exception {
		UserActivity a = new UserActivity();
		// setFromJson runs twice on one object, and the second call's id replaces a7, so each call
		// reassigns id.
		a.setFromJson(new JSONObject("{\"activity_id\":\"a7\"}"));
		assertEquals("a7", a.id);
		a.setFromJson(new JSONObject("{\"id\":\"i8\"}"));
		assertEquals("i8", a.id);
	}
}
