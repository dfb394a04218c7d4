package com.alvelix.slauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Helpers for the payment and catalogue tests: a fresh account per test, and the launcher hosting a tab. */
public abstract class PaymentTestBase extends SdkTestBase {
	private static int sAccounts;

	/** Logs a new account with this cash in and waits until its wallet and the game (with its Play key) are loaded. */
	protected StubServer.Account loginNew(int cash) throws Exception {
		StubServer.Account a = server.addAccount("t3user" + (++sAccounts), "pw123", cash);
		login(a.userName, "pw123");
		waitUntil(() -> (Connection.getCurrentUser().getFieldMask() & User.FIELD_CASH) != 0 && Game.curGame.id != null);
		return a;
	}

	/**
	 * The launcher as ShowAddCard opens it (dialog mode) with this tab of PaymentView in its place:
	 * Robolectric's ShadowTabHost leaves PaymentView's FragmentTabHost without a tab widget, so the tab
	 * is put in R.id.content under PaymentView's tag.
	 */
	protected AlveLixHomeActivity paymentTab(Fragment tab) {
		client.ShowAddCard(game, 102);
		Intent intent = shadowOf(game).getNextStartedActivity();
		ActivityController<AlveLixHomeActivity> c = Robolectric.buildActivity(AlveLixHomeActivity.class, intent).create();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(R.id.content, tab, Integer.toString(R.id.sgame_menu_paycards)).commitNow();
		return c.start().postCreate(null).resume().visible().get();
	}

	protected static <T extends View> T view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	protected static Fragment shown(AlveLixHomeActivity home, int menuId) {
		return home.getSupportFragmentManager().findFragmentByTag(Integer.toString(menuId));
	}
}
