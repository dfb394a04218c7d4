package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixButton;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.ServerMode;

import java.util.HashMap;

/**
 * An example host game: it does the game's part and no more. It points the SDK at the server
 * given in the "server" extra (the stand-in server's 127.0.0.1 address),
 * adds the floating button, forwards its lifecycle and shows the result the SDK hands back.
 */
public class ExampleGameActivity extends Activity {
	public static final int GAME_ID = 1;
	TextView mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResult = new TextView(this);
		mResult.setText("Example game");
		setContentView(mResult);
		String server = getIntent().getStringExtra("server");
		if (server == null) server = "http://127.0.0.1:8080/";
		try {
			AlveLix.getInstance().initialize(this, ServerMode.SANDBOX, GAME_ID, "1", null, "", new HashMap<String, String>(),
					server, server + "payclient.ashx", server + "notice/index/", server + "cp/tracking/?");
		} catch (Exception e) {
			mResult.setText("SDK not started: " + e);
		}
		AlveLixLauncherClient client = AlveLixLauncherClient.getInstance(this);
		client.setClientData(this, GAME_ID);
		client.setServerId(1);
		AlveLixButton button = new AlveLixButton(this, 20, 20);
		addContentView(button, button.getLayoutParams());
	}

	@Override
	protected void onStart() { super.onStart(); AlveLix.onStart(this); }
	@Override
	protected void onResume() { super.onResume(); AlveLix.onResume(); }
	@Override
	protected void onPause() { AlveLix.onPause(); super.onPause(); }
	@Override
	protected void onStop() { AlveLix.onStop(); super.onStop(); }
	@Override
	protected void onDestroy() { AlveLix.onDestroy(); super.onDestroy(); }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mResult.setText("SDK result: request " + requestCode + ", result " + resultCode);
	}
}
