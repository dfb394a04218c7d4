/*
 * Drives the example game end to end under Robolectric. It starts a local StubServer and launches
 * ExampleGameActivity with that server's port in the "server" extra, then clicks the SDK's
 * floating button. It keeps building whatever activity the current screen started until a screen
 * starts none, then prints that last screen's visible text and saves its decor view as a PNG. The
 * server is stopped in the finally block even when a step throws.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelix.slauncher.android.AlveLixLauncherClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Robolectric is the host device. It starts the server stand-in, launches the example
 * game, taps the floating button as a user would, follows the screens the SDK opens and prints
 * what the last one shows, with the path of a PNG screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0);
		server.start();
		try {
			Intent launch = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class);
			// The trailing slash matters because the game appends paths such as "payclient.ashx"
			// directly to this base.
			launch.putExtra("server", "http://127.0.0.1:" + server.getPort() + "/");
			Activity screen = Robolectric.buildActivity(ExampleGameActivity.class, launch).setup().get();
			// The static button must already be set once setup has run the game's onCreate, or
			// this throws a NullPointerException.
			AlveLixLauncherClient.mSgameButton.performClick();
			Intent next;
			// getNextStartedActivity pops the intent queue of the current screen only. Reassigning
			// screen inside the loop makes it follow a chain of screens, and the loop stops once
			// the newest screen starts nothing.
			while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(c, next).setup().get();
				// Runs tasks posted to the main looper so that work a screen schedules after setup
				// can still start the next activity before the loop checks again.
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getName());
			print(root);
			// Bitmap.createBitmap rejects a zero width or height, so this relies on setup having
			// laid out the decor view.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			// The path is relative to the working directory of the test run.
			File png = new File("target/start-screen.png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png);
		} finally {
			server.stop();
		}
	}

	/**
	 * Prints the TextView texts in depth-first order, falling back to the hint when the text is
	 * empty. isShown is false when the view or any ancestor is not visible, so a hidden subtree is
	 * skipped whole.
	 */
	static void print(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) System.out.println("  [" + v.getClass().getSimpleName() + "] " + s);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
		}
	}
}
