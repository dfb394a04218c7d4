package com.alvelix.slauncher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.ServerMode;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the SDK as a game does: AlveLix.initialize with the server stand-in's 127.0.0.1 URLs,
 * then AlveLixLauncherClient with the game's id and server. The server runs once per test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	public static final int GAME_ID = 1;
	protected static StubServer server;
	protected Activity game;
	protected AlveLixLauncherClient client;

	@Before
	public void startSdk() throws Exception {
		if (server == null) {
			server = new StubServer(0);
			server.start();
		}
		server.clearRequests();
		// Robolectric keeps static fields between tests: forget the last test's client and login
		setStatic(AlveLixLauncherClient.class, "sInstance", null);
		setStatic(AlveLixLauncherClient.class, "mSgameButton", null);
		setStatic(AlveLixLauncherClient.class, "mButtonIndicator", null);
		setStatic(Connection.class, "mCredentials", null);
		Game.curGame = null;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		AlveLix.getInstance().initialize(game, ServerMode.SANDBOX, GAME_ID, "1", null, "", new HashMap<String, String>(),
				server.getSocialUrl(), server.getPaymentUrl(), server.getMessageUrl(), server.getTrackingUrl());
		client = AlveLixLauncherClient.getInstance(game);
		client.setClientData(game, GAME_ID);
		client.setServerId(1);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (requests run on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Builds the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** A request handler that keeps what it got. */
	protected static class Result implements Connection.IRequestHandler {
		public RequestResult result;
		public com.alvelix.slauncher.android.lang.Error error;
		public boolean done;

		@Override
		public void onError(com.alvelix.slauncher.android.lang.Error e, String message) {
			error = e;
			done = true;
		}

		@Override
		public void onComplete(RequestResult r) {
			result = r;
			done = true;
		}

		public Result await() throws Exception {
			waitUntil(() -> done);
			return this;
		}
	}

	/** Logs the demo account in through the SDK's headless login. */
	protected Result login(String user, String pass) throws Exception {
		Result r = new Result();
		client.Login(user, pass, r);
		return r.await();
	}
}
