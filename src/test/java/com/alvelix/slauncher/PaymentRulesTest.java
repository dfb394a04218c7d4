package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvelix.checkInstall.DBHelperInstaller;
import com.alvelix.checkInstall.DataInstaller;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.User;
import com.alvelix.slauncher.reverify.DBHelper;
import com.alvelix.slauncher.reverify.RecreateDataPurchase;
import com.alvelix.slauncher.reverify.RequestVerifyWhenOpenApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

/** The rules, branches and error paths the payment, catalogue and data jobs rest on. */
public class PaymentRulesTest extends PaymentTestBase {
	/** A used card: the server's message is shown, the wallet stays and the launcher stays open. */
	@Test
	public void usedCardIsReportedOnTheCardTab() throws Exception {
		StubServer.Account a = loginNew(50000);
		Result first = new Result();
		client.AddCardTicket(a.id, "hero", "33000003", "1000000", "viettel", first);
		first.await();
		AlveLixHomeActivity home = paymentView();
		Fragment tab = tab(home, "paycard");
		((EditText) view(tab, R.id.txtSerial)).setText("33000003");
		((EditText) view(tab, R.id.txtPincode)).setText("1000000");
		view(tab, R.id.btnAddCard).performClick();
		waitUntil(() -> "The card was already used".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(60000, a.cash);
		assertFalse(home.isFinishing());
	}

	/** Coins screen: 0 and a non-number are refused, under 10 is refused while the wallet covers it, more than the wallet gets the server's -5. */
	@Test
	public void coinsAmountChecks() throws Exception {
		StubServer.Account a = loginNew(50000);
		client.ShowAddCoin(game, 103);
		AlveLixHomeActivity home = next(game);
		EditText amount = view(shown(home, R.id.sgame_menu_addcoins), R.id.txtAmount);
		waitUntil(() -> Game.curGame.servers != null);
		for (String bad : new String[] {"0", "abc"}) {
			amount.setText(bad);
			view(shown(home, R.id.sgame_menu_addcoins), R.id.btn_addcoin).performClick();
			assertEquals(home.getText(R.string.sgame_invalid_amount), ShadowToast.getTextOfLatestToast());
		}
		amount.setText("5");
		view(shown(home, R.id.sgame_menu_addcoins), R.id.btn_addcoin).performClick();
		assertEquals(home.getText(R.string.sgame_addcoin_minimum), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("AddCoin"));
		amount.setText("600");
		view(shown(home, R.id.sgame_menu_addcoins), R.id.btn_addcoin).performClick();
		waitUntil(() -> "Not enough cash".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50000, a.cash);
		assertFalse(home.isFinishing());
	}

	/** Quick purchase: an item dearer than the wallet is marked, and a buy is refused without a request. */
	@Test
	public void quickPurchaseNeedsEnoughCash() throws Exception {
		loginNew(10000);
		Connection.makeInfoQuickPurchase("and.gold5", "5 Gold", 20000);
		client.ShowQuickPurchaseItem(game, 106);
		AlveLixHomeActivity home = next(game);
		TextView status = view(shown(home, R.id.vega_quickpurchase_item), R.id.vega_status_buying);
		assertEquals(home.getText(R.string.alvelix_not_enough_money), status.getText().toString());
		view(shown(home, R.id.vega_quickpurchase_item), R.id.btn_buy_item).performClick();
		assertEquals(home.getText(R.string.alvelix_not_enough_money), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("AddCoin"));
	}

	/**
	 * An expired session's reply carries no cash: the card tab (already left for the Play tab),
	 * the coins screen and the quick purchase show the server's message and nothing fails; a buy
	 * tapped while the wallet is still blank waits for it.
	 */
	@Test
	public void repliesWithoutCashAreShown() throws Exception {
		Throwable[] crash = {null};
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			loginNew(50000);
			AlveLixHomeActivity pay = paymentView();
			Fragment card = tab(pay, "paycard");
			((EditText) view(card, R.id.txtSerial)).setText("13000001");
			((EditText) view(card, R.id.txtPincode)).setText("3123456");
			Connection.getPaymentApi().setSessionId("expired");
			view(card, R.id.btnAddCard).performClick();
			Fragment payment = shown(pay, R.id.sgame_menu_paycards);	// the user goes to the Play tab before the reply
			((TabHost) payment.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag("googlepay");
			payment.getChildFragmentManager().executePendingTransactions();
			expired(true);

			client.ShowAddCoin(game, 103);
			AlveLixHomeActivity coins = next(game);
			waitUntil(() -> Game.curGame.servers != null);
			((EditText) view(shown(coins, R.id.sgame_menu_addcoins), R.id.txtAmount)).setText("20");
			Connection.getPaymentApi().setSessionId("expired");
			view(shown(coins, R.id.sgame_menu_addcoins), R.id.btn_addcoin).performClick();
			expired(true);

			Connection.makeInfoQuickPurchase("and.gold5", "5 Gold", 20000);
			client.ShowQuickPurchaseItem(game, 106);
			AlveLixHomeActivity quick = next(game);
			Connection.getPaymentApi().setSessionId("expired");
			view(shown(quick, R.id.vega_quickpurchase_item), R.id.btn_buy_item).performClick();
			expired(true);
			assertNull(crash[0]);

			ReflectionHelpers.setField(Connection.getCurrentUser(), "mask", 0);	// the wallet is not loaded yet
			Connection.getPaymentApi().setSessionId("expired");
			client.ShowQuickPurchaseItem(game, 106);
			AlveLixHomeActivity blank = next(game);
			Object bought = server.lastRequest("AddCoin");
			view(shown(blank, R.id.vega_quickpurchase_item), R.id.btn_buy_item).performClick();
			expired(false);
			assertEquals("", ((TextView) view(shown(blank, R.id.vega_quickpurchase_item), R.id.vega_your_cash)).getText().toString());
			assertEquals(bought, server.lastRequest("AddCoin"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** Waits for the server's "Session expired" (if shown) and for the SDK's own login again. */
	private static void expired(boolean shown) throws Exception {
		if (shown)
			waitUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> !"expired".equals(Connection.getPaymentApi().getSessionId())
				&& (Connection.getCurrentUser().getFieldMask() & User.FIELD_CASH) != 0);
		ShadowToast.reset();
	}

	/** Calls that need a login report NO_AUTH_TOKEN / an error status (a profile without its basic_info too) without one; an unknown game has no servers. */
	@Test
	public void dataCallsWithoutLoginOrGame() throws Exception {
		Result wallet = new Result();
		Connection.GetCurentUserWallet(wallet, false);
		assertEquals(ErrorMap.NO_AUTH_TOKEN.getCode(), wallet.await().error.getCode());
		boolean[] failed = new boolean[1];
		Connection.getCurrentUser((status, error, user) -> failed[0] = user == null);
		assertTrue(failed[0]);
		boolean[] refused = new boolean[1];
		Connection.getUser(1, (status, error, user) -> refused[0] = user == null && error != null);
		waitUntil(() -> refused[0]);
		assertTrue(GamesDataJobsTest.servers(99).isEmpty());
	}

	/** The re-check queue keeps rows in order with every field; a row goes once the server has answered it, whatever the code. */
	@Test
	public void purchaseQueue() throws Exception {
		setStatic(DBHelper.class, "instance", null);
		DBHelper db = DBHelper.getInstance(game);
		int first = db.insertData(new RecreateDataPurchase(7, "u7", 1, 2, 3, 4, "Purchase", "bad-data", "sig7"));
		int second = db.insertData(new RecreateDataPurchase(8, "u8", 1, 2, 3, 1, "Purchase", "bad-data", "sig8"));
		List<List<String>> rows = db.getDataResquest();
		assertEquals(List.of(String.valueOf(first), "7", "u7", "1", "2", "3", "4", "Purchase", "bad-data", "sig7"), rows.get(0));
		assertEquals(String.valueOf(second), rows.get(1).get(0));
		db.clearCurrentData(first);
		rows = db.getDataResquest();
		assertEquals(1, rows.size());
		new RequestVerifyWhenOpenApp(game).makeRequest(rows);	// the stand-in answers an error code (no user 8)
		waitUntil(() -> db.getDataResquest().isEmpty());
		assertEquals("8", server.lastRequest("Purchase").params.get("userId"));
	}

	/** Install records: the first kept record is read back with its number, and clearing that number leaves the next one. */
	@Test
	public void installRecords() throws Exception {
		setStatic(DBHelperInstaller.class, "instance", null);
		DBHelperInstaller db = DBHelperInstaller.getInstance(game);
		assertTrue(db.getFirstData().isEmpty());
		db.insertData(new DataInstaller(5, 6, "em5"));
		db.insertData(new DataInstaller(8, 9, "em8"));
		List<String> first = db.getFirstData();
		assertEquals(List.of("5", "6", "em5"), first.subList(0, 3));
		db.clearCurrentData(Integer.parseInt(first.get(3)));
		assertEquals(List.of("8", "9", "em8"), db.getFirstData().subList(0, 3));
	}

	/** Game JSON: links as an object or a plain string, a top-level web link winning, products kept; absent fields stay empty. */
	@Test
	public void gameJson() throws Exception {
		Game g = Game.createFromJson(new JSONObject("{\"id\":\"g9\",\"gameid\":9,\"name\":\"N\",\"flag\":1,"
				+ "\"links\":{\"android\":\"market://details?id=a.b\",\"web\":\"http://old\"},\"web\":\"http://new\","
				+ "\"products\":[{\"id\":\"and.gold1\"}],\"key\":\"K\"}"));
		assertEquals(9, g.gameid);
		assertEquals("market://details?id=a.b", g.getLink(null));
		assertEquals("http://new", g.getLink("web"));
		assertEquals(1, g.products.length());
		assertEquals("K", g.key);
		Game plain = Game.createFromJson(new JSONObject("{\"links\":\"http://site\"}"));
		assertEquals("http://site", plain.getLink("web"));
		assertNull(plain.getLink("android"));
		assertNull(plain.products);
		assertEquals("", plain.key);
	}
}
