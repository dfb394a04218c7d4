package com.alvelix.slauncher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.User;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServer;

/**
 * Helpers for the payment and catalogue tests: a fresh account per test, and PaymentView's tabs.
 * Robolectric's TabHost shadows leave a FragmentTabHost without a tab widget; the two shadows
 * below implement nothing, so the framework's own TabHost code runs.
 */
@Config(shadows = {PaymentTestBase.FrameworkTabHost.class, PaymentTestBase.FrameworkTabSpec.class})
public abstract class PaymentTestBase extends SdkTestBase {
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	private static int sAccounts;

	/** Logs a new account with this cash in and waits until its wallet and the game (with its Play key) are loaded. */
	protected StubServer.Account loginNew(int cash) throws Exception {
		StubServer.Account a = server.addAccount("t3user" + (++sAccounts), "pw123", cash);
		login(a.userName, "pw123");
		waitUntil(() -> (Connection.getCurrentUser().getFieldMask() & User.FIELD_CASH) != 0 && Game.curGame.id != null);
		return a;
	}

	/** The launcher as ShowAddCard opens it: PaymentView, its card tab shown first. */
	protected AlveLixHomeActivity paymentView() throws Exception {
		client.ShowAddCard(game, 102);
		return next(game);
	}

	/** PaymentView's tab with this tag ("paycard" or "googlepay"), reached by switching its tab host. */
	protected static Fragment tab(AlveLixHomeActivity home, String tag) {
		Fragment payment = shown(home, R.id.sgame_menu_paycards);
		((TabHost) payment.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return payment.getChildFragmentManager().findFragmentByTag(tag);
	}

	protected static <T extends View> T view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	protected static Fragment shown(AlveLixHomeActivity home, int menuId) {
		return home.getSupportFragmentManager().findFragmentByTag(Integer.toString(menuId));
	}
}
