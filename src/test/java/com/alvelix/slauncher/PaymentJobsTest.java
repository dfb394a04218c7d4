package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

public class PaymentJobsTest extends PaymentTestBase {
	/** A Viettel card typed into the card tab tops the wallet up, the success is shown and the launcher closes with code 1. */
	@Test
	public void phoneCardTopsUpTheWallet() throws Exception {
		StubServer.Account a = loginNew(50000);
		AlveLixHomeActivity home = paymentView();
		Fragment tab = tab(home, "paycard");
		((EditText) view(tab, R.id.txtSerial)).setText("13000001");
		((EditText) view(tab, R.id.txtPincode)).setText("3123456");
		view(tab, R.id.btnAddCard).performClick();
		waitUntil(() -> home.isFinishing());
		assertEquals("viettel", server.lastRequest("AddCardTiket").params.get("typeCard"));
		assertEquals(100000, a.cash);
		assertEquals(100000, Connection.getCurrentUser().cash);
		assertEquals("Card accepted: 50000 VND", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(home).getResultCode());
	}

	/** Headless: AddCardTicket credits the card once; the same card again brings the server's code -6 to the callback. */
	@Test
	public void headlessCardIsCreditedOnce() throws Exception {
		StubServer.Account a = loginNew(0);
		Result first = new Result();
		client.AddCardTicket(a.id, "hero", "23000002", "1999999", "vms", first);
		assertEquals(1, first.await().result.code);
		assertEquals(10000, a.cash);
		Result again = new Result();
		client.AddCardTicket(a.id, "hero", "23000002", "1999999", "vms", again);
		assertEquals(-6, again.await().result.code);
		assertEquals(10000, a.cash);
	}

	/** The coins screen lists the game's servers, shows the wallet (refreshed by GetWallet) and moves coins to the chosen server. */
	@Test
	public void coinsGoToTheChosenServer() throws Exception {
		StubServer.Account a = loginNew(50000);
		client.ShowAddCoin(game, 103);
		AlveLixHomeActivity home = next(game);
		Spinner servers = view(shown(home, R.id.sgame_menu_addcoins), R.id.spCoinGameServer);
		waitUntil(() -> servers.getCount() == 2);
		assertEquals("Server 2", servers.getItemAtPosition(1));
		TextView cash = view(shown(home, R.id.sgame_menu_addcoins), R.id.tvYourCash);
		assertEquals("50", cash.getText().toString());
		a.cash = 70000;
		home.onSideNavigationItemClick(R.id.sgame_menu_refresh, "");
		waitUntil(() -> cash.getText().toString().equals("70"));
		servers.setSelection(1);
		((EditText) view(shown(home, R.id.sgame_menu_addcoins), R.id.txtAmount)).setText("20");
		view(shown(home, R.id.sgame_menu_addcoins), R.id.btn_addcoin).performClick();
		waitUntil(() -> home.isFinishing());
		Map<String, String> sent = server.lastRequest("AddCoin").params;
		assertEquals("200", sent.get("amount"));
		assertEquals("2", sent.get("gameServerId"));
		assertEquals(50000, a.cash);
		assertEquals(1, shadowOf(home).getResultCode());
		assertEquals(home.getText(R.string.sgame_addcoin_success), ShadowToast.getTextOfLatestToast());
	}

	/** Headless: AddCoin moves the amount from the wallet to the given server. */
	@Test
	public void headlessAddCoin() throws Exception {
		StubServer.Account a = loginNew(50000);
		Result r = new Result();
		client.AddCoin(a.id, "hero", "2", 100, r);
		assertEquals(1, r.await().result.code);
		assertEquals(40000, a.cash);
		assertEquals("2", server.lastRequest("AddCoin").params.get("gameServerId"));
	}

	/** The game names an item, the quick purchase screen shows it and buys it with AddCoin and the productId. */
	@Test
	public void quickPurchaseBuysTheItem() throws Exception {
		StubServer.Account a = loginNew(50000);
		Connection.makeInfoQuickPurchase("and.gold5", "5 Gold", 20000);
		client.ShowQuickPurchaseItem(game, 106);
		AlveLixHomeActivity home = next(game);
		assertEquals("5 Gold", ((TextView) view(shown(home, R.id.vega_quickpurchase_item), R.id.vega_name_item)).getText().toString());
		assertEquals("20", ((TextView) view(shown(home, R.id.vega_quickpurchase_item), R.id.vega_cost_item)).getText().toString());
		view(shown(home, R.id.vega_quickpurchase_item), R.id.btn_buy_item).performClick();
		waitUntil(() -> home.isFinishing());
		Map<String, String> sent = server.lastRequest("AddCoin").params;
		assertEquals("and.gold5", sent.get("productId"));
		assertEquals("200", sent.get("amount"));
		assertEquals(30000, a.cash);
		assertEquals(1, shadowOf(home).getResultCode());
	}
}
