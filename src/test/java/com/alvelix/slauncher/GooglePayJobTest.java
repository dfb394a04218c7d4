package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.ServerMode;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.reverify.DBHelper;
import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/** The MASTER/VISA tab (GooglePayView) with the Play billing stand-in. */
public class GooglePayJobTest extends PaymentTestBase {
	@Before
	public void freshQueue() throws Exception {
		setStatic(DBHelper.class, "instance", null);	// Robolectric keeps it from the last test's context
		DBHelper.getInstance(game).clearData();
	}

	@After
	public void unpaid() {
		BillingService.reset();
		server.setPlayKey("");
	}

	/** Unpaid (as shipped): a buy ends with no purchase, so nothing is sent to the server. */
	@Test
	public void unpaidBuyMakesNoServerCall() throws Exception {
		loginNew(50000);
		Fragment tab = tab(paymentView(), "googlepay");
		assertEquals(5, ((android.widget.Spinner) view(tab, R.id.list_iab_products)).getCount());	// the game's products
		view(tab, R.id.btnBuy).performClick();
		waitUntil(() -> view(tab, R.id.btnBuy).isEnabled());
		assertEquals(android.view.View.GONE, view(tab, R.id.google_pay_wait).getVisibility());
		assertNull(server.lastRequest("Purchase"));
	}

	/** Paid (tests only): the purchase is checked by the server (op Purchase), the wallet grows and the purchase is consumed. */
	@Test
	public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
		StubServer.Account a = paidLogin();
		Fragment tab = tab(paymentView(), "googlepay");
		view(tab, R.id.btnBuy).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Xác thực mua thành công: and.gold1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(String.valueOf(GAME_ID), server.lastRequest("Purchase").params.get("gameId"));
		assertEquals(70000, a.cash);
		assertEquals(70000, Connection.getCurrentUser().cash);
		assertTrue(BillingService.getPurchases().isEmpty());
	}

	/**
	 * A purchase whose check fails on the network is queued, and sent again (by userId) when the SDK initialises
	 * again; the purchase found still owned later is checked again and consumed.
	 */
	@Test
	public void failedCheckIsQueuedAndResentOnNextStart() throws Exception {
		StubServer.Account a = paidLogin();
		Fragment tab = tab(paymentView(), "googlepay");
		Connection.getPaymentApi().setServerUrl(deadUrl());
		view(tab, R.id.btnBuy).performClick();
		waitUntil(() -> DBHelper.getInstance(game).getDataResquest().size() == 1);
		List<String> row = DBHelper.getInstance(game).getDataResquest().get(0);
		assertEquals(String.valueOf(a.id), row.get(1));
		assertEquals("Purchase", row.get(7));
		assertEquals(50000, a.cash);

		AlveLix.getInstance().initialize(game, ServerMode.SANDBOX, GAME_ID, "1", null, "", new HashMap<String, String>(),
				server.getSocialUrl(), server.getPaymentUrl(), server.getMessageUrl(), server.getTrackingUrl());
		waitUntil(() -> DBHelper.getInstance(game).getDataResquest().isEmpty());
		assertEquals(String.valueOf(a.id), server.lastRequest("Purchase").params.get("userId"));
		assertEquals(70000, a.cash);

		// still owned: the tab, opened again, checks it once more; the server answers 220 (already credited) and it is consumed
		login(a.userName, "pw123");
		tab(paymentView(), "googlepay");
		waitUntil(() -> BillingService.getPurchases().isEmpty());
		assertEquals(70000, a.cash);
	}

	/** The billing stand-in set to paid, the game's Play key served by the server, and a new account logged in. */
	private StubServer.Account paidLogin() throws Exception {
		BillingService.paid = true;
		server.setPlayKey(BillingService.publicKeyBase64());
		StubServer.Account a = loginNew(50000);
		assertEquals(BillingService.publicKeyBase64(), Game.curGame.key);
		return a;
	}

	/** A payment URL on a 127.0.0.1 port that nobody listens on. */
	static String deadUrl() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/payclient.ashx";
		}
	}
}
