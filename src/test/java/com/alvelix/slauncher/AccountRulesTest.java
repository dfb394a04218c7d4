/*
 * Drives the account screens and Connection's session and credential handling against the stub
 * server from SdkTestBase, and parses User JSON directly. The helpers open an activity through
 * Robolectric's full lifecycle, type into an EditText by id and read that field's error, so each
 * test works on a live view tree. Some tests log in first through the base class's login and then
 * change static Connection state, such as the session id or the cached credentials, to force a
 * path. The credential test nulls the static mCredentials between steps so that the next
 * getCredentials call reads from disk again.
 */
package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alvelix.Config;
import com.alvelix.network.Credentials;
import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixLoginActivity;
import com.alvelix.slauncher.android.ui.AlveLixRegisterActivity;
import com.alvelix.slauncher.android.ui.MobileLoginActivity;
import com.alvelix.slauncher.android.util.CacheDisk;
import com.alvelix.slauncher.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rules under the account and profile screens: form checks, an unknown session, saved credentials, User parsing. */
public class AccountRulesTest extends SdkTestBase {
	/**
	 * setup() runs create, start and resume, so the layout and click listeners exist before the
	 * test types or clicks; get() returns the activity instance.
	 */
	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * The cast is unchecked, so the id must name an EditText in the activity's layout or a
	 * ClassCastException follows; an id absent from the layout gives null and a
	 * NullPointerException.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * getError returns null when no error is set, so assertNotNull on this result means the form's
	 * check flagged that field.
	 */
	static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/** Login, register and mobile forms refuse empty fields, short names, unmatched or spaced passwords. */
	@Test
	public void formsRefuseEmptyOrBadFieldsBeforeAnyRequest() throws Exception {
		// Only the user name is filled, so the click must flag the empty password field.
		AlveLixLoginActivity login = open(AlveLixLoginActivity.class);
		type(login, R.id.UsernameEditText, "demo");
		login.findViewById(R.id.LoginButton).performClick();
		assertNotNull(error(login, R.id.PasswordEditText));

		AlveLixRegisterActivity register = open(AlveLixRegisterActivity.class);
		// "short" has five characters and the two passwords differ; one click is expected to flag
		// both the name and the password field.
		type(register, R.id.UsernameEditText, "short");
		type(register, R.id.PasswordEditText, "secret1");
		type(register, R.id.PasswordEditText2, "secret2");
		register.findViewById(R.id.register_SignMeUpButton).performClick();
		assertNotNull(error(register, R.id.UsernameEditText));
		assertNotNull(error(register, R.id.PasswordEditText));
		// The name and the matched passwords now pass, which leaves the space in the password as
		// the thing refused, shown in an alert dialog rather than as a field error.
		type(register, R.id.UsernameEditText, "longname1");
		type(register, R.id.PasswordEditText, "sec ret1");
		type(register, R.id.PasswordEditText2, "sec ret1");
		register.findViewById(R.id.register_SignMeUpButton).performClick();
		assertEquals(register.getString(R.string.vega_not_allow_space),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Nothing is typed, so the mobile field is empty when the button is clicked.
		MobileLoginActivity mobile = open(MobileLoginActivity.class);
		mobile.findViewById(R.id.btnRegisterMobile).performClick();
		assertNotNull(error(mobile, R.id.MobileEditText));

		// The pause gives any background request started by the clicks time to reach the stub
		// server before the test checks that none of the three ops arrived.
		Thread.sleep(300);
		for (String op : new String[] {"CheckUser", "RegisterUser", "verify_mobile"}) assertNull(op, server.lastRequest(op));
	}

	/** A session the server does not know: its code (10) reaches the callback and the SDK logs in again. */
	@Test
	public void unknownSessionReachesTheCallbackAndLogsInAgain() throws Exception {
		// Logging in first gives a real session, which is then overwritten with an id the stub
		// server does not know.
		login("demo", "demo123");
		Connection.getPaymentApi().setSessionId("unknown");
		// Clearing the log means the later CheckUser lookup can only find the login the SDK makes
		// by itself after the failure.
		server.clearRequests();
		Result r = new Result();
		Connection.updateUserInfo(new StringNameValueMap(), r);
		// await blocks until the callback fires; the update must fail with code 10 rather than
		// succeed or hang.
		assertEquals(10, r.await().error.getCode());
		// The new session id is set in the background, so the test polls rather than checking at
		// once.
		waitUntil(() -> !"unknown".equals(Connection.getPaymentApi().getSessionId()));
		// The repeated login reuses the password from the earlier login, demo123.
		assertEquals("demo123", server.lastRequest("CheckUser").params.get("password"));
		assertTrue(Connection.isLogin());
	}

	/** Credentials are saved on disk; they count as saved only with token and secret, the secret kept per user fills a gap. */
	@Test
	public void savedCredentialsNeedTokenAndSecret() throws Exception {
		// Checked before any login, so nothing is saved yet.
		assertFalse(Connection.IsSavedCredentials());
		login("demo", "demo123");
		// Dropping the in-memory copy makes getCredentials read the saved file.
		setStatic(Connection.class, "mCredentials", null);
		Credentials saved = Connection.getCredentials();
		assertEquals("demo", saved.getOAuthToken());
		assertEquals(Connection.ACCOUNT_SGAME, saved.userType);
		assertTrue(Connection.IsSavedCredentials());

		// The record is saved again without its secret and the cache dropped, so the secret
		// returned must come from the earlier login kept per user.
		saved.setOAuthTokenSecret(null);
		CacheDisk.Save(game, "__SG_CREDENTIALS", saved);
		setStatic(Connection.class, "mCredentials", null);
		assertEquals("demo123", Connection.getCredentials().getOAuthTokenSecret());

		// After this file is deleted and the cache dropped, the token still comes back as demo,
		// but the credentials are expected to no longer count as saved.
		game.deleteFile("_SG_CREDENTIALS");
		setStatic(Connection.class, "mCredentials", null);
		assertEquals("demo", Connection.getCredentials().getOAuthToken());
		assertFalse(Connection.IsSavedCredentials());
	}

	/** User JSON: display_name stands in for displayname, bad numbers give 0, profile merges keep what empty values miss. */
	@Test
	public void userJsonParsing() throws Exception {
		// "dob" is "x", not a number, so the parser gives 0; display_name fills displayname
		// because no displayname key is present.
		User user = User.createFromJson(new JSONObject("{\"uid\":7,\"username\":\"u7\",\"display_name\":\"Seven\",\"dob\":\"x\"}"));
		assertEquals(7, user.uid);
		assertEquals("Seven", user.displayname);
		assertEquals(0, user.dob);
		// setUserInfo merges into the same object: the empty fullname leaves displayname at Seven,
		// and cash given as the string "1200" parses to 1200.
		user.setUserInfo(new JSONObject("{\"fullname\":\"\",\"email\":\"e@example.com\",\"cash\":\"1200\"}"));
		assertEquals("Seven", user.displayname);
		assertEquals("e@example.com", user.email);
		assertEquals(1200, user.cash);
		// After the merge that set cash, the field mask is expected to carry the FIELD_CASH bit.
		assertTrue((user.getFieldMask() & User.FIELD_CASH) != 0);
	}

	/** In the mode that asks for an e-mail and ID card, the checked e-mail goes out with the registration. */
	@Test
	public void registerSendsTheCheckedEmail() throws Exception {
		// SDK_MODE is static and shared by every test, so it is saved here and restored in finally
		// even when an assertion fails.
		String mode = Config.SDK_MODE;
		// Set before the register activity opens, so the form it builds reflects this mode and has
		// the e-mail and ID card fields typed into below.
		Config.SDK_MODE = "cuc_cuc";
		try {
			AlveLixRegisterActivity register = open(AlveLixRegisterActivity.class);
			type(register, R.id.UsernameEditText, "mailer01");
			type(register, R.id.PasswordEditText, "secret1");
			type(register, R.id.PasswordEditText2, "secret1");
			type(register, R.id.EmailEditText, "mailer@example.com");
			type(register, R.id.IdCardEditText, "123456789");
			register.findViewById(R.id.register_SignMeUpButton).performClick();
			// The request is sent in the background, so the test waits until the stub server has
			// logged it.
			waitUntil(() -> server.lastRequest("RegisterUser") != null);
			assertEquals("mailer@example.com", server.lastRequest("RegisterUser").params.get("email"));
		} finally {
			Config.SDK_MODE = mode;
		}
	}
}
