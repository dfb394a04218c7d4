package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import stubserver.StubServer;

/** Log out, edit profile and avatar, change password. */
public class ProfileJobsTest extends SdkTestBase {
	/** Logs a fresh account in and waits for its profile (GetUser) so the forms show it. */
	User loginFresh(String name, String pass) throws Exception {
		server.addAccount(name, pass, 0);
		assertEquals(1, login(name, pass).result.code);
		waitUntil(() -> (Connection.getCurrentUser().getFieldMask() & User.FIELD_INFO) != 0);
		return Connection.getCurrentUser();
	}

	/** The launcher home showing the given menu view, as the game's show calls open it. */
	static AlveLixHomeActivity openHome(int view) throws Exception {
		Intent intent = new Intent().putExtra("view", view);
		AlveLixHomeActivity home = Robolectric.buildActivity(AlveLixHomeActivity.class, intent).setup().get();
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(Integer.toString(view)) != null);
		return home;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Map<String, String> sent(String op) {
		return server.lastRequest(op).params;
	}

	/** The profile's log out tells the game's hook, clears the session and closes the launcher. */
	@Test
	public void profileLogoutTellsTheGameAndClearsTheSession() throws Exception {
		loginFresh("logout01", "pass123");
		boolean[] told = {false};
		AlveLixService.logoutGame = () -> told[0] = Connection.isLogin();
		try {
			client.ShowSgameLauncher(game, 1);
			AlveLixHomeActivity home = next(game);
			waitUntil(() -> home.findViewById(R.id.btnProfileLogout) != null);
			home.findViewById(R.id.btnProfileLogout).performClick();
			assertTrue("hook told before the session is cleared", told[0]);
			assertFalse(Connection.isLogin());
			assertNull(Connection.getPaymentApi().getSessionId());
			assertTrue(home.isFinishing());
		} finally {
			AlveLixService.logoutGame = null;
		}
	}

	/** Headless Logout sends the session to the server, which closes it. */
	@Test
	public void headlessLogoutClosesTheSessionOnTheServer() throws Exception {
		loginFresh("logout02", "pass123");
		String session = Connection.getPaymentApi().getSessionId();
		Result r = new Result();
		client.Logout(r);
		assertEquals(1, r.await().result.code);
		assertEquals(session, sent("Logout").get("session"));
	}

	/** The edited fields go out in UpdateUser; the profile is shown again with them. */
	@Test
	public void editProfileSendsTheChangedFields() throws Exception {
		loginFresh("editor01", "pass123");
		AlveLixHomeActivity home = openHome(R.id.sgame_menu_account);
		type(home, R.id.txtDisplayName, "New Name");
		type(home, R.id.txtEmail, "new@example.com");
		type(home, R.id.txtMobile, "0912345678");
		home.findViewById(R.id.btnSaveProfile).performClick();
		String profile = Integer.toString(R.id.sgame_menu_mywall);
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(profile) != null);
		assertEquals("New Name", sent("UpdateUser").get("fullname"));
		assertEquals("new@example.com", sent("UpdateUser").get("email"));
		assertFalse("unchanged field sent", sent("UpdateUser").containsKey("idcard"));
		StubServer.Account account = server.findAccount("alvelix", "editor01");
		assertEquals("0912345678", account.phone);
		assertEquals("New Name", Connection.getCurrentUser().displayname);
	}

	/** Answers the picker's content Uri with the picked file's path (the media provider's DATA column). */
	public static class PickedImages extends ContentProvider {
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks a 512x256 picture in the avatar's picker, as the media picker hands it back. */
	static void pickPicture(AlveLixHomeActivity home) throws Exception {
		home.findViewById(R.id.btnTakePicture).performClick();
		Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(home.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PickedImages.path = picture.getPath();
		Robolectric.buildContentProvider(PickedImages.class).create("media");
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** A picked picture is resized to 128 px, uploaded with the session, and set as avatar by UpdateUser. */
	@Test
	public void pickedAvatarIsResizedUploadedAndSaved() throws Exception {
		loginFresh("avatar01", "pass123");
		pickPicture(openHome(R.id.sgame_menu_account));
		waitUntil(() -> server.lastRequest("UpdateUser") != null);
		assertEquals(Connection.getPaymentApi().getSessionId(), sent("upload").get("sess_id"));
		String url = sent("UpdateUser").get("avatar");
		assertEquals(url, server.findAccount("alvelix", "avatar01").avatar);
		try (InputStream in = new URL(url).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			assertEquals(128, uploaded.getWidth());
			assertEquals(64, uploaded.getHeight());
		}
	}

	/** An upload the server refuses (no url in the reply) shows the error and sends no UpdateUser. */
	@Test
	public void refusedAvatarUploadChangesNoProfile() throws Exception {
		loginFresh("avatar02", "pass123");
		AlveLixHomeActivity home = openHome(R.id.sgame_menu_account);
		Connection.getPaymentApi().setSessionId("unknown");
		pickPicture(home);
		TextView message = (TextView) home.findViewById(R.id.tvMessage);
		waitUntil(() -> "T\u1ea3i file l\u00ean server l\u1ed7i".equals(message.getText().toString()));
		Thread.sleep(300);
		assertNull(server.lastRequest("UpdateUser"));
	}

	/** ChangePassUser changes the password (its reply shown also when the user left the screen); the new one logs in, the old one no more. */
	@Test
	public void changePasswordThenLoginWithTheNewOne() throws Exception {
		loginFresh("passer01", "oldpass1");
		AlveLixHomeActivity home = openHome(R.id.sgame_menu_change_password);
		type(home, R.id.txtOldPass, "oldpass1");
		type(home, R.id.txtNewPass, "newpass1");
		type(home, R.id.txtNewPass2, "newpass1");
		home.findViewById(R.id.btnPassChange).performClick();
		home.onSideNavigationItemClick(R.id.sgame_menu_mywall, "");
		home.getSupportFragmentManager().executePendingTransactions();	// left before the reply
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("passer01", sent("ChangePassUser").get("userName"));
		assertEquals(1, login("passer01", "newpass1").result.code);
		assertEquals(-3, login("passer01", "oldpass1").error.getCode());
	}

	/** A launcher opened without a view keeps the shown view over a rotation: back from a game's detail goes to the list. */
	@Test
	public void rotationKeepsTheShownView() throws Exception {
		loginFresh("rotate01", "pass123");
		ActivityController<AlveLixHomeActivity> c = Robolectric.buildActivity(AlveLixHomeActivity.class).setup();
		c.get().onSideNavigationItemClick(R.id.sgame_menu_game_detail, "");
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		AlveLixHomeActivity home = c.get();
		home.onBackPressed();
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.sgame_menu_games)) != null);
	}

	/** The profile forms check before sending: a short or unmatched new password, a bad e-mail. */
	@Test
	public void profileFormsRefuseBadFieldsBeforeAnyRequest() throws Exception {
		loginFresh("checker1", "oldpass1");
		AlveLixHomeActivity pass = openHome(R.id.sgame_menu_change_password);
		type(pass, R.id.txtOldPass, "oldpass1");
		type(pass, R.id.txtNewPass, "abcd");
		type(pass, R.id.txtNewPass2, "abcd");
		pass.findViewById(R.id.btnPassChange).performClick();
		assertNotNull(((EditText) pass.findViewById(R.id.txtNewPass)).getError());
		type(pass, R.id.txtNewPass, "newpass1");
		type(pass, R.id.txtNewPass2, "newpass2");
		pass.findViewById(R.id.btnPassChange).performClick();

		AlveLixHomeActivity edit = openHome(R.id.sgame_menu_account);
		type(edit, R.id.txtEmail, "not-an-email");
		edit.findViewById(R.id.btnSaveProfile).performClick();
		Thread.sleep(300);
		assertNull(server.lastRequest("ChangePassUser"));
		assertNull(server.lastRequest("UpdateUser"));
	}
}
