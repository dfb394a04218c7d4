/*
 * Exercises the launcher's games catalogue through AlveLixHomeActivity and the Connection calls a
 * game makes, all against the stub server from PaymentTestBase. The catalogue test seeds extra
 * games, opens the launcher on the games menu, scrolls the adapter to force a second page, then
 * taps a row and its install button. The data test edits the stub account between calls and checks
 * each reply and each request sent. The call and servers helpers wrap the callback-style APIs so
 * that every step blocks until its answer arrives.
 */
package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvelix.network.PairValue;
import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.ui.AlveLixHomeActivity;
import com.alvelix.slauncher.android.ui.GameAdapter;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.StoreManager;
import com.alvelix.slauncher.data.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Games catalogue and the data calls a game makes. */
public class GamesDataJobsTest extends PaymentTestBase {
	/** The games list loads page by page (getGames), a tap shows the game's detail, and its button opens the install link. */
	@Test
	public void catalogueListsPagesAndOpensAGame() throws Exception {
		for (int i = 4; i <= 12; i++) server.addGame(i, "Extra Game " + i);	// 12 games: a page of 10, then 2
		StoreManager.ClearAll();	// the list adapter is kept there between launcher visits
		loginNew(0);
		client.ShowSgameLauncher(game, 1);
		AlveLixHomeActivity home = next(game);
		home.onSideNavigationItemClick(R.id.sgame_menu_games, "");
		waitUntil(() -> shown(home, R.id.sgame_menu_games) != null);
		ListView list = view(shown(home, R.id.sgame_menu_games), R.id.lvGames);
		GameAdapter games = (GameAdapter) list.getAdapter();
		waitUntil(() -> games.getCount() >= 10);
		games.onScroll(list, 0, 10, games.getCount());	// the last row came on screen
		waitUntil(() -> games.getCount() == 12);
		// The second page is requested from offset 10, right after the ten rows of the first page.
		assertEquals("10", server.lastRequest("getGames").params.get("offset"));
		// Index 11 is the twelfth row, the last game seeded above.
		assertEquals("Extra Game 12", games.getItem(11).name);

		// Row 0 is the first game, whose detail view is expected to carry the title Demo Quest.
		list.performItemClick(null, 0, 0);
		waitUntil(() -> shown(home, R.id.sgame_menu_game_detail) != null && shown(home, R.id.sgame_menu_game_detail).getView() != null);
		assertEquals("Demo Quest", ((TextView) view(shown(home, R.id.sgame_menu_game_detail), R.id.txt_game_title)).getText().toString());
		Button install = view(shown(home, R.id.sgame_menu_game_detail), R.id.btn_game_install);
		assertEquals("Install", install.getText().toString());
		install.performClick();
		// The install click starts an activity whose data is the market link, read back from the
		// shadow's queue of started activities.
		assertEquals("market://details?id=com.example.game1", shadowOf(home).getNextStartedActivity().getDataString());
	}

	/** What each Connection data call brings back from the server, and what it sends. */
	@Test
	public void dataCallsAGameMakes() throws Exception {
		// The account starts with 50000 cash; its fields, edited below, act as the server's stored
		// profile, so the next call that reads them sees the new values.
		StubServer.Account a = loginNew(50000);
		a.fullName = "Hero";
		a.cash = 60000;
		User[] user = new User[1];
		// The callback runs later, so it writes into a one-slot array the lambda can capture, and
		// the test polls that slot.
		Connection.getCurrentUser((status, error, u) -> user[0] = u);
		waitUntil(() -> user[0] != null);
		assertEquals("Hero", user[0].displayname);
		assertEquals(60000, user[0].cash);

		// Raising cash on the server again shows that the wallet call reads fresh values instead
		// of the user loaded just above.
		a.cash = 65000;
		assertEquals(65000, call(r -> Connection.GetCurentUserWallet(r, false)).values.getInt("cash"));

		// Game id 2 goes out as gameId, and the second entry in the reply is expected to be named
		// Server 2 with value 2.
		List<PairValue> servers = servers(2);
		assertEquals("2", server.lastRequest("GetServerList").params.get("gameId"));
		assertEquals("Server 2", servers.get(1).name);
		assertEquals("2", servers.get(1).value);

		Game[] got = new Game[1];
		// The game returned is the stub server's first game, Demo Quest.
		Connection.GetGameData(null, true, (status, error, g) -> got[0] = g);
		waitUntil(() -> got[0] != null);
		assertEquals("Demo Quest", got[0].name);

		// AddGift's package string and the logged-in user's name are expected in the last gift the
		// server recorded.
		call(r -> Connection.AddGift("gold:10", r, false));
		List<java.util.Map<String, String>> gifts = server.getGifts();
		assertEquals("gold:10", gifts.get(gifts.size() - 1).get("packages"));
		assertEquals(a.userName, gifts.get(gifts.size() - 1).get("userName"));

		assertEquals("127.0.0.1", call(r -> Connection.GetMyIP(r)).values.getString("IP"));

		StringNameValueMap info = new StringNameValueMap();
		info.Add("email", "hero@example.com");
		// After the update, both the server's account and the SDK's cached current user carry the
		// new e-mail.
		call(r -> Connection.updateUserInfo(info, r));
		assertEquals("hero@example.com", a.email);
		assertEquals("hero@example.com", Connection.getCurrentUser().email);

		Bundle data = new Bundle();
		data.putString("amount", "50");
		// The AddCoin request is expected to carry the account id as userId and to return code 1,
		// and the account's cash to read 60000 afterwards, down from the 65000 set above.
		assertEquals(1, call(r -> Connection.SendPaymentRequest(null, "AddCoin", data, r, false)).code);
		assertEquals(String.valueOf(a.id), server.lastRequest("AddCoin").params.get("userId"));
		assertEquals(60000, a.cash);
	}

	/**
	 * Lets call accept lambdas that throw checked exceptions.
	 */
	interface Call {
		void run(Result r) throws Exception;
	}

	/** Runs a call with a Result and returns what reached onComplete. */
	static com.alvelix.network.RequestResult call(Call c) throws Exception {
		Result r = new Result();
		c.run(r);
		r.await();
		// Any error fails the test here, so callers only ever get a successful result.
		assertEquals(null, r.error);
		return r.result;
	}

	/** GetGameServerList's list for this game id. */
	static List<PairValue> servers(int gameId) throws Exception {
		// The list collects the single answer from either callback; onError adds null, so a failed
		// call returns null instead of leaving the wait hanging.
		List<List<PairValue>> got = new ArrayList<>();
		Connection.GetGameServerList(gameId, new Connection.OnGetServerListComplete() {
			@Override
			public void onSuccess(ArrayList<PairValue> servers) {
				got.add(servers);
			}

			@Override
			public void onError(com.alvelix.slauncher.android.lang.Error ex) {
				got.add(null);
			}
		});
		// The wait is on the list size rather than its value, since a null entry must also end it.
		waitUntil(() -> !got.isEmpty());
		return got.get(0);
	}
}
