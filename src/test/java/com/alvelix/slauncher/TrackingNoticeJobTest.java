package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelix.checkInstall.DBHelperInstaller;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.facebook.FBNotifyActivity;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.android.ui.NotifyMessageView;
import com.alvelix.slauncher.data.NotifyMessage;
import com.facebook.Settings;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Map;

import stubserver.StubServer;

/** Install tracking and notices; then the rules they rest on. */
public class TrackingNoticeJobTest extends SdkTestBase {
	@Before
	public void forgetInstallDb() throws Exception {
		// the helper is a process-wide singleton; each test has a fresh application
		setStatic(DBHelperInstaller.class, "instance", null);
	}

	/** Sends the Play install referrer as the system does and returns the receiver's result code. */
	private static int referrer(String referrer) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final int[] code = {0};
		Intent i = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer);
		app.sendOrderedBroadcast(i, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent in) {
				code[0] = getResultCode();
			}
		}, null, 0, null, null);
		waitUntil(() -> code[0] != 0);
		return code[0];
	}

	/** The referrer's partner/refcode are saved and sent with the next request, also from a cold start. */
	@Test
	public void installReferrerReachesNextRequest() throws Exception {
		assertEquals(1, referrer(URLEncoder.encode("partnerid=12&refcode=34", "UTF-8")));
		login("demo", "demo123");
		Map<String, String> p = server.lastRequest("CheckUser").params;
		assertEquals("12", p.get("partnerId"));
		assertEquals("34", p.get("refcode"));

		// cold process: the referrer wakes the app before the game made the client
		setStatic(AlveLixLauncherClient.class, "sInstance", null);
		setStatic(AlveLixLauncherClient.class, "mAppData", null);
		setStatic(AlveLix.class, "mContext", null);
		assertEquals(1, referrer("partnerid=56&refcode=78"));
		client = AlveLixLauncherClient.getInstance(game);
		client.setClientData(game, GAME_ID);
		login("demo", "demo123");
		p = server.lastRequest("CheckUser").params;
		assertEquals("56", p.get("partnerId"));
		assertEquals("78", p.get("refcode"));
		// the install is also reported to analytics
		String label = null;
		for (Map<String, String> h : Tracker.hits) if ("install".equals(h.get("action"))) label = h.get("label");
		assertEquals("56:78", label);
	}

	/** A tracking deep link reaches the tracking URL; the kept record goes once the server has it. */
	@Test
	public void trackingLinkIsSentAndItsRecordCleared() throws Exception {
		assertTrue(client.setInfoTracking(game, Uri.parse("game://open?partner_id=5&refcode=6&em_id=ab&utm=summer%20sale%C3%A9")));
		waitUntil(() -> server.lastRequest("/cp/tracking/") != null);
		Map<String, String> p = server.lastRequest("/cp/tracking/").params;
		assertEquals("5", p.get("partner_id"));
		assertEquals("6", p.get("refcode"));
		assertEquals("ab", p.get("em_id"));
		assertEquals("summer sale\u00e9", p.get("utm"));	// decoded by the link, sent encoded
		waitUntil(() -> DBHelperInstaller.getInstance(game).getFirstData().isEmpty());
	}

	/** Each of two notifications opens its own message and clears itself; an opened message is reported. */
	@Test
	public void notificationsOpenTheirMessages() throws Exception {
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id = 11; id <= 12; id++) {
			NotifyMessage m = new NotifyMessage();
			m.id = id;
			m.title = "Title " + id;
			m.message = "Body " + id;
			m.link = "http://127.0.0.1/n" + id;
			assertTrue(AlveLixLauncherClient.showNotification(m));
		}
		for (int id = 11; id <= 12; id++) {
			Notification n = shadowOf(nm).getNotification(id);
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			NotifyMessageView view = Robolectric.buildActivity(NotifyMessageView.class, tap).setup().get();
			assertEquals("Title " + id + ".\nBody " + id + ".\nlink: http://127.0.0.1/n" + id,
					((TextView) view.findViewById(R.id.txtMessage)).getText().toString());
			assertNull(shadowOf(nm).getNotification(id));
		}

		login("demo", "demo123");
		client.setServerMessageId(game, 77);
		waitUntil(() -> server.lastRequest("/notice/index/") != null);
		Map<String, String> p = server.lastRequest("/notice/index/").params;
		assertEquals("77", p.get("msgid"));
		assertEquals("1", p.get("gameId"));
		assertEquals(Integer.toString(Connection.getCurrentUser().uid), p.get("userId"));
	}

	/** A Facebook request link opening the launcher shows that request, and OK hands it back. */
	@Test
	public void facebookRequestLinkShowsTheRequest() throws Exception {
		Settings.appRequests.put("4455", new JSONObject("{\"id\":\"4455\",\"message\":\"Come play\",\"data\":\"gift\",\"from\":{\"name\":\"Friend One\"}}"));
		try {
			login("demo", "demo123");
			String target = URLEncoder.encode("http://127.0.0.1/app/?request_ids=4455", "UTF-8");
			Intent i = new Intent(game, AlveLixHomeActivity.class).putExtra("extra_launch_uri", "fbrpc://facebook/nativethirdparty?app_id=1&target_url=" + target);
			AlveLixHomeActivity home = Robolectric.buildActivity(AlveLixHomeActivity.class, i).setup().get();
			FBNotifyActivity notify = next(home);
			ViewGroup layout = (ViewGroup) ((ViewGroup) notify.findViewById(android.R.id.content)).getChildAt(0);
			TextView shown = (TextView) layout.getChildAt(0);
			waitUntil(() -> shown.getText().toString().equals("Friend One:\nCome play\ngift"));
			layout.getChildAt(1).performClick();
			assertEquals(AlveLix.RESULT_OK, shadowOf(notify).getResultCode());
			assertEquals("4455", new JSONObject(shadowOf(notify).getResultIntent().getStringExtra("request")).getString("id"));
		} finally {
			Settings.appRequests.remove("4455");
		}
	}

	// ---- rules ----

	/**
	 * A referrer with one value, a value that is no number or a broken escape is refused and saves
	 * nothing; a tracking link with an empty partner still goes out.
	 */
	@Test
	public void badReferrersAreRefused() throws Exception {
		assertEquals(-4, referrer("partnerid=12"));
		assertNull(game.getSharedPreferences("partner", 0).getString("partnerId", null));
		assertEquals(-2, referrer("partnerid=x&refcode=1"));
		assertNull(game.getSharedPreferences("partner", 0).getString("partnerId", null));
		assertEquals(-3, referrer("partnerid%3D5%26refcode%3Z"));
		assertNull(game.getSharedPreferences("partner", 0).getString("partnerId", null));

		assertTrue(client.setInfoTracking(game, Uri.parse("game://open?partner_id=&refcode=6")));
		waitUntil(() -> server.lastRequest("/cp/tracking/") != null);
		assertEquals("6", server.lastRequest("/cp/tracking/").params.get("refcode"));
	}

	/** When the tracking server cannot be reached the record is kept for a later try. */
	@Test
	public void unsentTrackingRecordIsKept() throws Exception {
		StubServer down = new StubServer(0);
		down.start();
		String url = down.getTrackingUrl();
		down.stop();
		AlveLix.getConfig().setTrackingUrl(url);
		client.setInfoTracking(game, Uri.parse("game://open?partner_id=8&refcode=9"));
		waitUntil(() -> DBHelperInstaller.getInstance(game).getFirstData().size() == 4);
		Thread.sleep(500);	// the failed send has come back by now
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("8", DBHelperInstaller.getInstance(game).getFirstData().get(0));
	}
}
