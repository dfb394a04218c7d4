/*
 * Drives the launcher's sharing and inviting flows end to end under Robolectric. Each test starts
 * a flow from the client, the service or a Facebook helper, picks up the activity it launched with
 * next(), and clicks through its views. It then checks what reached the recorded Facebook uploads
 * and requests, the SMS manager, the started intents or the server. The @Before step empties the
 * Facebook session and the recorded lists so tests cannot see each other's traffic, and the @After
 * step clears the launcher user a Facebook login leaves behind. find() walks view trees to reach
 * widgets that have no id, and Contacts serves a fixed contact list under the contacts authority.
 */
package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.facebook.FBInviteActivity;
import com.alvelix.slauncher.android.facebook.FBPickFriendsActivity;
import com.alvelix.slauncher.android.facebook.FBShareActivity;
import com.alvelix.slauncher.android.facebook.FacebookSession;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.android.ui.ContactsListActivity;
import com.alvelix.slauncher.android.ui.FriendsInviteView;
import com.alvelix.slauncher.data.Game;
import com.facebook.Session;
import com.facebook.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Sharing and inviting, through the launcher client and the real activities. */
public class SocialJobsTest extends SdkTestBase {
	/**
	 * Runs before each test; the trackers list is cleared in place because getStaticField hands
	 * back the very list object the class holds.
	 */
	@Before
	public void resetFacebook() throws Exception {
		// The Facebook stand-in keeps its session and what it was sent in static fields
		setStatic(Session.class, "activeSession", null);
		((List<?>) ReflectionHelpers.getStaticField(Session.class, "trackers")).clear();
		// Later asserts expect exact sizes (one photo, one request), so entries left by an earlier
		// test would break them.
		Settings.uploadedPhotos.clear();
		Settings.appRequests.clear();
	}

	@After
	public void forgetUser() {
		// the launcher session (which UpdateSession gives the Facebook user) outlives the test
		Connection.getSession().setUser(null);
	}

	/** The game's picture and message are posted to the user's Facebook photos. */
	@Test
	public void shareDialogPostsThePhotoWithTheMessage() throws Exception {
		// A 40x30 bitmap; its width is checked again on the uploaded bundle to show the picture
		// itself is passed through.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The call must report true and start the share activity that next(game) then picks up.
		assertTrue(client.ShowShareDialog(game, "I reached level 5", picture, 77));
		FBShareActivity share = next(game);
		Button post = share.findViewById(R.id.btnFacebookPost);
		// Post stays disabled until a Facebook login completes, so the login click and the wait
		// must come before posting.
		assertFalse(post.isEnabled());
		share.findViewById(R.id.login_button).performClick();
		waitUntil(() -> post.isEnabled());
		post.performClick();
		// The upload finishes asynchronously, so the test polls until exactly one photo is
		// recorded.
		waitUntil(() -> Settings.uploadedPhotos.size() == 1);
		Bundle photo = Settings.uploadedPhotos.get(0);
		assertEquals("I reached level 5", photo.getString("message"));
		assertEquals(40, ((Bitmap) photo.getParcelable("picture")).getWidth());
		// A success alert titled with sgame_success follows the upload.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(share.getString(R.string.sgame_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Picked friends get the app request; the first milestone's gift reaches the server. */
	@Test
	public void inviteDialogSendsTheRequestAndTheMilestoneGift() throws Exception {
		// The gift step later sends a request to the server, so a launcher login must succeed
		// first.
		assertEquals(1, login("demo", "demo123").result.code);
		assertTrue(client.ShowInviteDialog(game, "Come and play", 78));
		FBInviteActivity invite = next(game);
		Button pick = invite.findViewById(R.id.btnFacebookPost);
		invite.findViewById(R.id.login_button).performClick();
		waitUntil(() -> pick.isEnabled());
		pick.performClick();
		// The friend list has no id inside the fragment container, so find() takes the first
		// ListView in it; its two rows load asynchronously.
		ListView friends = (ListView) find(invite.findViewById(R.id.fragment_container), ListView.class, null);
		waitUntil(() -> friends.getCount() == 2);
		friends.setItemChecked(0, true);
		friends.setItemChecked(1, true);
		// Done opens a requests dialog, and that dialog's Send button records one app request.
		find(invite.findViewById(R.id.fragment_container), Button.class, "Done").performClick();
		Dialog requests = ShadowDialog.getLatestDialog();
		find(requests.getWindow().getDecorView(), Button.class, "Send").performClick();
		assertEquals(1, Settings.appRequests.size());
		JSONObject request = Settings.appRequests.values().iterator().next();
		assertEquals("Come and play", request.getString("message"));
		// Both checked friends go into a single request; its data field is itself a JSON string
		// carrying the game id and the package.
		assertEquals(2, request.getJSONArray("to").length());
		JSONObject data = new JSONObject(request.getString("data"));
		assertEquals("1", data.getString("gameId"));
		assertEquals(game.getPackageName(), data.getString("package"));
		// The gift button is enabled once an invite has been sent, and it disables itself after
		// the AddGift call completes.
		Button gift = invite.findViewById(R.id.btnAddGift);
		assertTrue(gift.isEnabled());
		gift.performClick();
		waitUntil(() -> !gift.isEnabled());
		assertEquals("1000:103", server.lastRequest("AddGift").params.get("packages"));
		assertEquals(1, server.getGifts().size());
		// the invited friends are kept for the next time
		FBInviteActivity again = Robolectric.buildActivity(FBInviteActivity.class, invite.getIntent()).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.listInviteFriends)).getCount());
	}

	/** FacebookSession.GetFriends returns the friends the user picked. */
	@Test
	public void friendPickerReturnsThePickedFriends() throws Exception {
		// GetFriends starts FBPickFriendsActivity from the game, and the picker's list fills
		// asynchronously with two friends.
		FacebookSession.GetFriends(game, AlveLix.FACEBOOK_FRIENDS_PICKER);
		FBPickFriendsActivity picker = next(game);
		ListView list = (ListView) find(picker.getWindow().getDecorView(), ListView.class, null);
		waitUntil(() -> list.getCount() == 2);
		list.setItemChecked(1, true);
		find(picker.getWindow().getDecorView(), Button.class, "Done").performClick();
		// Only the checked second row comes back, with each picked friend stored as a JSON string
		// under the friends extra.
		assertEquals(AlveLix.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("friends");
		assertEquals(1, picked.size());
		assertEquals("Friend Two", new JSONObject(picked.get(0)).getString("name"));
	}

	/** The friend picker opens the invite view; phone contacts get an SMS, addresses one e-mail. */
	@Test
	public void invitesGoBySmsAndEmailToThePickedContacts() throws Exception {
		// The login result is not asserted here.
		login("demo", "demo123");
		// a phone: it may read the contacts and send SMS
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// (Robolectric has no SMS service: a subscription id spares divideMessage from asking it)
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		// Registers Contacts under the contacts authority so the contacts screen queries its three
		// rows.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
		// The home activity tags each fragment with the menu item's id as a string, so this tag
		// finds the invite view.
		String tag = Integer.toString(R.id.sgame_menu_contacts_invite);
		// First path: opening home with view 105 in the extra shows the invite view directly.
		ActivityController<AlveLixHomeActivity> byCode = Robolectric.buildActivity(AlveLixHomeActivity.class,
				new Intent(game, AlveLixHomeActivity.class).putExtra("view", 105)).setup();
		waitUntil(() -> byCode.get().getSupportFragmentManager().findFragmentByTag(tag) instanceof FriendsInviteView);
		byCode.destroy();	// its SMS receiver goes with it
		assertTrue(shadowOf(game.getApplication()).getReceiversForIntent(new Intent(FriendsInviteView.ACTION_SMS_SENT)).isEmpty());
		// Second path: openFriendPicker returns null and starts the home activity, which opens the
		// same invite view.
		assertNull(AlveLixService.openFriendPicker(game, 5, 9));
		FragmentActivity home = next(game);
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) instanceof FriendsInviteView);
		home.findViewById(R.id.btnFriendSelect).performClick();
		// The for-result intent is kept so the contacts result can be delivered back to home by
		// hand below.
		Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
		ContactsListActivity contacts = next(home);
		ListView list = (ListView) find(contacts.getWindow().getDecorView(), ListView.class, null);
		// All three provider rows are listed; only the first two are checked.
		assertEquals(3, list.getCount());
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		// The first Button in the contacts screen confirms the selection.
		find(contacts.getWindow().getDecorView(), Button.class, null).performClick();
		// Robolectric does not pass results between activities by itself, so the contacts result
		// is handed to home explicitly.
		shadowOf(home).receiveResult(asked, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		EditText to = home.findViewById(R.id.sgame_invite_friends);
		// Entries are name/address joined by a comma and space, and the spaces in Ann's provider
		// number are gone.
		assertEquals("Ann/0901234567, Bob/bob@example.com", to.getText().toString());
		// the invitation is filled in with the game's name
		String text = ((EditText) home.findViewById(R.id.sgame_invite_message)).getText().toString();
		assertTrue(text, text.contains(Game.curGame.name));
		// Invite splits the recipients: the number gets a multipart SMS, and the address gets a
		// started activity whose EXTRA_INTENT carries the e-mail.
		home.findViewById(R.id.btnFriendInvite).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("0901234567", sms.getDestinationAddress());
		// Joined back together, the SMS parts must equal the message text exactly.
		assertEquals(text, String.join("", sms.getParts()));
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** A "me" request that fails (here: no opened session) reaches onError. */
	@Test
	public void failedMeRequestIsAnError() throws Exception {
		// A session that was never opened makes the me request fail.
		Session.setActiveSession(new Session(game));
		// A one-element array lets the anonymous callback set a flag that the lambda below can
		// read.
		boolean[] failed = {false};
		FacebookSession.fetchUserInfo(new FacebookSession.FBRequestCallback() {
			@Override
			public void onComplete(JSONObject response) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(com.alvelix.slauncher.android.lang.Error error) {
				failed[0] = true;
			}
		});
		// Passes only when onError runs; onComplete or onCancel would leave the flag false.
		waitUntil(() -> failed[0]);
	}

	/** The phone's contacts: two numbers and an address, as the contacts provider lists them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The values go in the caller's column order, so the projection must have three
			// columns and args at least two entries. Otherwise addRow throws, or the args index
			// fails.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "Ann", args[0], "090 123 4567" });
			c.addRow(new Object[] { "Bob", args[1], "bob@example.com" });
			c.addRow(new Object[] { "Cat", args[0], "0912345678" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: the remaining operations return null or 0 and change
			// nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The first view of the class (with the text, if given) in the tree. */
	static View find(View v, Class<?> c, String text) {
		// A view matches when it is an instance of c and, if text is given, its text equals it; a
		// non-null text assumes c is a TextView type.
		if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return v;
		// Search is depth-first in child order, so the first match in layout order wins; null
		// means nothing matched.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), c, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
