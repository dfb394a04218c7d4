/*
 * Shows a pushed message's title, content and link from the launching intent's extras, then
 * cancels the notification whose id arrived in those extras.
 */
package com.alvelix.slauncher.android.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alvelix.slauncher.R;

public class NotifyMessageView extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgame_notifymessage);
		String msg = "";
		int msgId = -1;

		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// A missing key reads as null and appears as "null" in the text. With extras but no
			// "msgid", getInt returns 0, so notification 0 is cancelled.
			msg += extras.getString("title");
			msg += ".\n" + extras.getString("content");
			msg += ".\nlink: " + extras.getString("link");

			msgId = extras.getInt("msgid");

		}
		txtMessage.setText(msg);
		if (msgId >= 0)
		{
			NotificationManager myNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			myNotificationManager.cancel(msgId);
		}
	}
}
