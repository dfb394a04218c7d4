package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvelix.slauncher.android.ui.MobileLoginActivity;
import com.alvelix.slauncher.android.ui.SLoginActivity;
import com.alvelix.slauncher.android.Platform;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.FacebookUser;
import com.alvelix.slauncher.data.User;
import com.facebook.Session;
import com.facebook.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.StubServer;

/** Login screen, register, play now, mobile login, Facebook login, auto-login. */
public class AccountJobsTest extends SdkTestBase {
	/** The login screen as the game opens it. */
	SLoginActivity openLogin() throws Exception {
		client.ShowLogin(game, 1000);
		return next(game);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the child screen the button starts, lets the test fill it, then hands its result back. */
	static Activity child(Activity parent, int button) throws Exception {
		parent.findViewById(button).performClick();
		return next(parent);
	}

	static void returnResult(Activity parent, Activity child) throws Exception {
		waitUntil(child::isFinishing);
		Intent started = new Intent(parent, child.getClass());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static int resultOf(Activity a) throws Exception {
		waitUntil(a::isFinishing);
		return shadowOf(a).getResultCode();
	}

	static Map<String, String> sent(String op) {
		return server.lastRequest(op).params;
	}

	/** Login screen -> account form; both screens close with result 1 and the user is logged in. */
	@Test
	public void loginScreenLogsInWithAnAccount() throws Exception {
		SLoginActivity login = openLogin();
		Activity form = child(login, R.id.LoginButton);
		type(form, R.id.UsernameEditText, "demo");
		type(form, R.id.PasswordEditText, "demo123");
		form.findViewById(R.id.LoginButton).performClick();
		returnResult(login, form);
		assertEquals(1, resultOf(form));
		assertEquals(1, resultOf(login));
		assertEquals("demo", Connection.getCurrentUser().username);
	}

	/** A play-now account is converted into a new account through the register screen. */
	@Test
	public void registerScreenConvertsThePlayNowAccount() throws Exception {
		Result play = new Result();
		Connection.RegisterOpenIdUser(null, Platform.getInstance().getDeviceId(), "deviceid", "", "phone", play);
		int deviceUserId = play.await().result.values.getInt("userId");

		SLoginActivity login = openLogin();
		Activity form = child(login, R.id.SignMeUpButton);
		View convert = form.findViewById(R.id.chkConvertUser);
		assertEquals(View.VISIBLE, convert.getVisibility());
		convert.performClick();
		type(form, R.id.UsernameEditText, "convert1");
		type(form, R.id.PasswordEditText, "secret1");
		type(form, R.id.PasswordEditText2, "secret1");
		form.findViewById(R.id.register_SignMeUpButton).performClick();
		returnResult(login, form);
		assertEquals(1, resultOf(login));
		StubServer.Account account = server.findAccount("alvelix", "convert1");
		assertEquals(deviceUserId, account.id);
		assertEquals("secret1", account.password);
		assertEquals(Connection.ACCOUNT_SGAME, Connection.getCredentials().userType);
	}

	/** The game registers an account headless; the new user is logged in. */
	@Test
	public void headlessRegisterLogsTheNewUserIn() throws Exception {
		Result r = new Result();
		client.Register("newbie01", "pass123", "", "newbie@example.com", "", r);
		assertEquals(1, r.await().result.code);
		assertEquals("newbie01", Connection.getCurrentUser().username);
		assertEquals("newbie@example.com", server.findAccount("alvelix", "newbie01").email);
	}

	/** "play now" shows the device account's alert; its OK logs in with LinkLogin deviceid. */
	@Test
	public void playNowLogsInWithTheDeviceId() throws Exception {
		SLoginActivity login = openLogin();
		login.findViewById(R.id.btnPlayNow).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, resultOf(login));
		String deviceId = Platform.getInstance().getDeviceId();
		assertEquals("deviceid", sent("LinkLogin").get("accountType"));
		assertEquals(deviceId, sent("LinkLogin").get("userName"));
		assertEquals(deviceId, shadowOf(login).getResultIntent().getStringExtra("userName"));
		assertEquals(Connection.ACCOUNT_DEVICEID, Connection.getCredentials().userType);
	}

	/** The number gets code -8 and the code field; the code from the server logs in. */
	@Test
	public void mobileLoginWithTheVerificationCode() throws Exception {
		MobileLoginActivity mobile = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
		View codeField = mobile.findViewById(R.id.llVerifyCode);
		type(mobile, R.id.MobileEditText, "0912345678");
		mobile.findViewById(R.id.btnRegisterMobile).performClick();
		waitUntil(() -> codeField.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.btnVerifyMobile).getVisibility());

		type(mobile, R.id.VerifyCodeEditText, server.getOtp("0912345678"));
		mobile.findViewById(R.id.btnVerifyMobile).performClick();
		assertEquals(Activity.RESULT_FIRST_USER, resultOf(mobile));
		assertEquals("mobile", sent("LinkLogin").get("accountType"));
		assertEquals("0912345678", Connection.getCurrentUser().username);
		assertEquals(Connection.ACCOUNT_MOBILE, Connection.getCredentials().userType);
	}

	/** The Facebook button opens a session, the Facebook user (with gender) links in through LinkLogin facebook. */
	@Test
	public void facebookLoginLinksTheFacebookUser() throws Exception {
		Session.setActiveSession(null);
		Settings.userGender = "female";
		try {
			SLoginActivity login = openLogin();
			login.findViewById(R.id.LoginFacebookButton).performClick();
			// step the main looper until the Facebook user is the session's user (LinkLogin replaces it)
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			long end = System.currentTimeMillis() + 15000;
			User user;
			while (!((user = Connection.getCurrentUser()) instanceof FacebookUser)) {
				assertTrue("no Facebook user", System.currentTimeMillis() < end);
				if (looper.isIdle()) Thread.sleep(10);
				else looper.runOneTask();
			}
			assertEquals(1, user.sex);
			assertEquals(Settings.userName, user.displayname);

			assertEquals(1, resultOf(login));
			assertEquals("facebook", sent("LinkLogin").get("accountType"));
			assertEquals(Settings.userId, sent("LinkLogin").get("userName"));
			assertEquals(Settings.userId, Connection.getCurrentUser().username);
		} finally {
			Settings.userGender = "male";
		}
	}

	/** With saved credentials, the login screen of a new start logs in by itself (result 1). */
	@Test
	public void loginScreenLogsInAgainFromSavedCredentials() throws Exception {
		login("demo", "demo123");
		// the game starts again: no session, the credentials come from disk
		setStatic(Connection.class, "mCredentials", null);
		Connection.mIsFirstLogin = false;
		startSdk();
		SLoginActivity login = openLogin();
		assertEquals(1, resultOf(login));
		assertEquals("demo", sent("CheckUser").get("userName"));
		assertEquals("demo123", sent("CheckUser").get("password"));
		assertTrue(Connection.isLogin());
	}
}
