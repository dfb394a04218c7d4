/*
 * Drives the SDK's game-facing parts inside the Robolectric game activity set up by SdkTestBase:
 * the client's partner and role data, the floating AlveLixButton, the badge and notice pop-up, and
 * AlveLixHomeActivity with its side menu, fragments and result codes. Most checks read the stub
 * server's request log or Robolectric shadows, which record started activities, result codes and
 * pop-ups. The helpers send touches and then idle the main looper so posted work runs before the
 * asserts, find home fragments by a tag made from their menu id, and dig the menu's item list out
 * of the side navigation view. The later tests check rules: drag limits, view-code mapping, enum
 * conversions and web link routing.
 */
package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixButton;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.BadgeView;
import com.alvelix.slauncher.android.ServerMode;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.android.ui.GamesView;
import com.alvelix.slauncher.android.ui.ProfileView;
import com.alvelix.slauncher.android.ui.SLoginActivity;
import com.alvelix.slauncher.android.ui.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Initialise, floating button, launcher home; then the rules they rest on. */
public class LauncherJobTest extends SdkTestBase {

	/** Partner/refcode (gs.ini, then the "partner" prefs), server and role reach the requests. */
	@Test
	public void clientDataReachesRequests() throws Exception {
		// The Logout request is read only for the client fields it carries.
		Map<String, String> p = logout().params;
		assertEquals("1", p.get("partnerId"));	// assets/gs.ini
		assertEquals("1", p.get("refcode"));
		assertEquals("1", p.get("gameId"));

		// commit writes at once, so the client built next reads partner 7 and refcode 9.
		game.getSharedPreferences("partner", 0).edit().putString("partnerId", "7").putString("refcode", "9").commit();
		// Clearing the static singleton makes getInstance build a new client, which picks up the
		// partner prefs instead of the first instance's values.
		setStatic(AlveLixLauncherClient.class, "sInstance", null);
		client = AlveLixLauncherClient.getInstance(game);
		client.setClientData(game, GAME_ID);
		client.setServerId(2);
		client.setRoleId(5);
		p = logout().params;
		assertEquals("7", p.get("partnerId"));
		assertEquals("9", p.get("refcode"));
		assertEquals("2", p.get("gameServerId"));
		assertEquals("5", p.get("roleId"));
	}

	/**
	 * Clearing the log first makes lastRequest return this call's Logout rather than an earlier
	 * one.
	 */
	private stubserver.StubServer.Received logout() throws Exception {
		server.clearRequests();
		Result r = new Result();
		client.Logout(r);
		r.await();
		return server.lastRequest("Logout");
	}

	/** A tap on the button opens the launcher home; the badge and the notice pop-up show. */
	@Test
	public void buttonTapBadgeAndNotices() throws Exception {
		FrameLayout content = (FrameLayout) game.findViewById(android.R.id.content);
		AlveLixButton button = new AlveLixButton(game, 10, 10);
		content.addView(button);
		// A down and an up at the same point with no move count as a tap, which starts the home
		// activity opened on the home view.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_UP, 20, 20);
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(AlveLixHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(R.id.sgame_menu_home, home.getIntExtra("view", 0));

		// The badge is expected to be the last child added to the content view.
		AlveLixLauncherClient.showIndicator("3");
		BadgeView badge = (BadgeView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		AlveLixLauncherClient.hideIndicator();
		assertEquals(View.GONE, badge.getVisibility());

		// The call is expected to return true and show a pop-up with one child per message, two
		// here, in list order.
		assertTrue(AlveLixLauncherClient.showNotifications(AlveLixLauncherClient.getNotifyMessages()));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		assertEquals(2, items.getChildCount());
		assertEquals(AlveLixLauncherClient.getNotifyMessages().get(1).title, ((TextView) items.getChildAt(1)).getText().toString());
	}

	private static void touch(View v, int action, int x, int y) {
		// Down time and event time are both now, with meta state 0; idling the main looper
		// afterwards runs anything the touch handler posted, so the asserts see its result.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Logged out the home asks for login first; logged in it shows the profile, menu and options. */
	@Test
	public void launcherHome() throws Exception {
		client.ShowSgameLauncher(game, 1000);
		AlveLixHomeActivity out = next(game);
		// Logged out, the home starts SLoginActivity instead of showing content.
		assertEquals(SLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		login("demo", "demo123");
		client.ShowSgameLauncher(game, 1000);
		AlveLixHomeActivity home = next(game);
		// The home fragment loads in the background, so the test waits until the home tag holds a
		// ProfileView.
		waitUntil(() -> fragment(home, R.id.sgame_menu_home) instanceof ProfileView);
		assertEquals("demo", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_btn_home).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.sgame_menu_backtogame).getVisibility());

		View menu = home.findViewById(R.id.side_navigation_view);
		// The title button toggles the side menu: the first click shows it, the second hides it,
		// and a third shows it again for the item checks.
		home.findViewById(R.id.title_btn_home).performClick();
		assertTrue(menu.isShown());
		home.findViewById(R.id.title_btn_home).performClick();
		assertFalse(menu.isShown());
		home.findViewById(R.id.title_btn_home).performClick();
		ViewGroup items = menuItems(home);
		assertEquals(10, items.getChildCount());	// sgame_menuleft
		items.getChildAt(1).performClick();		// "games"
		assertFalse(menu.isShown());
		waitUntil(() -> fragment(home, R.id.sgame_menu_games) instanceof GamesView);
		assertNull(AlveLixService.showCommunityUI(home, 1));	// already showing: switches in place
		waitUntil(() -> fragment(home, R.id.sgame_menu_mywall) instanceof ProfileView);
		// No activity was started, so the switch stayed inside this home.
		assertNull(shadowOf(home).getNextStartedActivity());

		// Quit finishes the home with RESULT_EXIT, while back-to-game, tried on a fresh home,
		// finishes it with RESULT_CANCEL.
		shadowOf(home).clickMenuItem(R.id.sgame_menu_quit);
		assertTrue(home.isFinishing());
		assertEquals(AlveLix.RESULT_EXIT, shadowOf(home).getResultCode());

		// A separate instance is needed because the first home is already finishing.
		AlveLixHomeActivity other = Robolectric.buildActivity(AlveLixHomeActivity.class).setup().get();
		shadowOf(other).clickMenuItem(R.id.sgame_menu_backtogame);
		assertTrue(other.isFinishing());
		assertEquals(AlveLix.RESULT_CANCEL, shadowOf(other).getResultCode());
	}

	private static Object fragment(AlveLixHomeActivity home, int id) {
		// Fragments are added under the decimal string of their menu id, so the id doubles as the
		// tag.
		return home.getSupportFragmentManager().findFragmentByTag(Integer.toString(id));
	}

	private static ViewGroup menuItems(AlveLixHomeActivity home) {
		ViewGroup side = (ViewGroup) home.findViewById(R.id.side_navigation_view);
		// The item list sits two levels down in the side navigation view, the first child of its
		// first child; a change to that layout breaks this chain of casts.
		return (ViewGroup) ((ViewGroup) side.getChildAt(0)).getChildAt(0);
	}

	// ---- rules ----

	/** The button follows the finger by its margins, stays within its limits, and a drag opens nothing. */
	@Test
	public void dragLimitsForBothButtons() throws Exception {
		// The display size in pixels is what the far drag limits are measured against.
		int width = game.getWindowManager().getDefaultDisplay().getWidth();
		int height = game.getWindowManager().getDefaultDisplay().getHeight();
		FrameLayout content = (FrameLayout) game.findViewById(android.R.id.content);
		AlveLixButton framed = new AlveLixButton(game, 100, 100);
		content.addView(framed);
		int half = framed.getLayoutParams().width / 2;	// 64 or 72 by the display width
		RelativeLayout relative = new RelativeLayout(game);
		content.addView(relative);
		AlveLixButton related = new AlveLixButton(game);	// placed at 50,50; limits use 72
		relative.addView(related);

		// The same drag script runs on a button in a FrameLayout and one in a RelativeLayout, so
		// both must follow the same rules.
		for (AlveLixButton b : new AlveLixButton[] {framed, related}) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
			int left = lp.leftMargin, top = lp.topMargin;
			// Moves are measured from the down point: going from 120,120 to 150,160 shifts the
			// margins by 30 and 40.
			touch(b, MotionEvent.ACTION_DOWN, 120, 120);
			touch(b, MotionEvent.ACTION_MOVE, 150, 160);
			assertEquals(left + 30, lp.leftMargin);
			assertEquals(top + 40, lp.topMargin);
			// A far move is clamped: both margins stop at -36 on the near side, and on the far
			// side at the display size minus half the button width, or minus 36 for the button in
			// the RelativeLayout.
			touch(b, MotionEvent.ACTION_MOVE, -1000, -1000);
			assertEquals(-36, lp.leftMargin);
			assertEquals(-36, lp.topMargin);
			touch(b, MotionEvent.ACTION_MOVE, 5000, 5000);
			int h = b == framed ? half : 36;
			assertEquals(width - h, lp.leftMargin);
			assertEquals(height - h, lp.topMargin);
			touch(b, MotionEvent.ACTION_UP, 5000, 5000);
		}
		// None of these drags, all far past a small wobble, started an activity.
		assertNull(shadowOf(game).getNextStartedActivity());

		touch(related, MotionEvent.ACTION_DOWN, 120, 120);	// a small wobble is still a tap
		touch(related, MotionEvent.ACTION_MOVE, 124, 123);
		touch(related, MotionEvent.ACTION_UP, 124, 123);
		// A shift of 4 and 3 pixels still counts as a tap, so the home activity starts.
		assertNotNull(shadowOf(game).getNextStartedActivity());
	}

	/** "view" codes 10 and 105 map to menu ids; any start view but home or games forces dialog mode. */
	@Test
	public void homeViewMappingAndDialogMode() throws Exception {
		login("demo", "demo123");
		// View code 10 maps to the home menu id, with the full ten-item menu and no dialog mode.
		AlveLixHomeActivity home = open(10, false);
		waitUntil(() -> fragment(home, R.id.sgame_menu_home) != null);
		assertFalse(home.isShowDialog());
		assertEquals(10, menuItems(home).getChildCount());

		// Code 105 maps to the contacts invite view; being neither home nor games, it forces
		// dialog mode, with the two-item menu, a back-to-game button and no home button or tab
		// bar.
		AlveLixHomeActivity invite = open(105, false);
		waitUntil(() -> fragment(invite, R.id.sgame_menu_contacts_invite) != null);
		assertTrue(invite.isShowDialog());
		assertEquals(2, menuItems(invite).getChildCount());	// sgame_main
		assertEquals(View.VISIBLE, invite.findViewById(R.id.sgame_menu_backtogame).getVisibility());
		assertEquals(View.GONE, invite.findViewById(R.id.title_btn_home).getVisibility());
		assertEquals(View.GONE, invite.findViewById(R.id.title_tab).getVisibility());

		// The games view follows the dialog extra, while add coins forces dialog mode even when
		// the extra is false.
		assertFalse(open(R.id.sgame_menu_games, false).isShowDialog());
		assertTrue(open(R.id.sgame_menu_games, true).isShowDialog());
		assertTrue(open(R.id.sgame_menu_addcoins, false).isShowDialog());
	}

	private static AlveLixHomeActivity open(int view, boolean dialog) {
		// The home is built through its launch intent so that onCreate reads the "view" and
		// "dialog" extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlveLixHomeActivity.class)
				.putExtra("view", view).putExtra("dialog", dialog);
		return Robolectric.buildActivity(AlveLixHomeActivity.class, i).setup().get();
	}

	@Test
	public void serverModeAndMarketCodeConversions() {
		// fromInt is expected to invert ordinal for each mode and to give UNKNOWN for values such
		// as -1 and 5.
		for (ServerMode m : ServerMode.values())
			assertEquals(m, ServerMode.fromInt(m.ordinal()));
		assertEquals(ServerMode.UNKNOWN, ServerMode.fromInt(-1));
		assertEquals(ServerMode.UNKNOWN, ServerMode.fromInt(5));

		// fromString trims, so " AMKT " gives the Google market; null, blank, "play" and "SGame"
		// all give SGAME, and every code's toString maps back to that code.
		assertEquals(AlveLix.MarketCode.GOOGLE_ANDROID_MARKET, AlveLix.MarketCode.fromString(" AMKT "));
		for (String v : new String[] {null, " ", "play", "SGame"})
			assertEquals(AlveLix.MarketCode.SGAME, AlveLix.MarketCode.fromString(v));
		for (AlveLix.MarketCode c : AlveLix.MarketCode.values())
			assertEquals(c, AlveLix.MarketCode.fromString(c.toString()));
	}

	/** The portal's web view keeps its own pages and opens other sites in the browser. */
	@Test
	public void portalLinksToOtherSitesOpenInTheBrowser() throws Exception {
		// A plain FragmentActivity hosts the fragment, and executePendingTransactions makes the
		// fragment's view exist at once.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WebViewFragment portal = new WebViewFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, portal).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) portal.getView().findViewById(R.id.webview);
		WebViewClient links = shadowOf(web).getWebViewClient();
		// The client claims both URLs by returning true; the portal's own page loads in the web
		// view, while the other site is not loaded there but handed to a started activity whose
		// data is that URL.
		assertTrue(links.shouldOverrideUrlLoading(web, "http://portal.example/news"));
		assertEquals("http://portal.example/news", shadowOf(web).getLastLoadedUrl());
		assertTrue(links.shouldOverrideUrlLoading(web, "http://other.example/page"));
		assertEquals("http://portal.example/news", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://other.example/page", shadowOf(host).getNextStartedActivity().getDataString());
	}
}
