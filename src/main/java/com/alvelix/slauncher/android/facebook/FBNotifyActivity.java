/*
 * Builds a text view and an OK button, then derives a request id from the launch URI with
 * FacebookSession.GetRequestId. When an id exists, it loads that request through GetRequestData,
 * first opening the Facebook session if none is open. The load callback fills mRequest and the
 * text. OK returns a result only when mRequest was filled.
 */
package com.alvelix.slauncher.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.alvelix.slauncher.android.AlveLix;

import org.json.JSONObject;

/**
 * Shows the app request that a Facebook request link (extra "extra_launch_uri", "fbrpc:...") names.
 * The request is read through FacebookSession once the Facebook session is open. OK closes the
 * screen: with AlveLix.RESULT_OK and the request JSON in extra "request" when it was read, else
 * with RESULT_CANCEL.
 */
public class FBNotifyActivity extends Activity {
	private TextView mText;
	private JSONObject mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When nothing has loaded (no id, a load error, or still loading), no result is
				// set and the caller gets the activity's default canceled result.
				if (mRequest != null) {
					setResult(AlveLix.RESULT_OK, new Intent().putExtra("request", mRequest.toString()));
				}
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mText);
		layout.addView(ok);
		setContentView(layout);

		String launchUri = getIntent().getStringExtra("extra_launch_uri");
		// A missing launch URI is treated the same as a URI without a request id.
		final String requestId = launchUri == null ? null : FacebookSession.GetRequestId(launchUri);
		if (requestId == null) {
			mText.setText("No request");
			return;
		}
		mText.setText("Loading...");
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			loadRequest(requestId);
		} else {
			// The login UI is allowed. The callback may fire on several state changes, so it
			// removes itself on the first open to make loadRequest run once.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						session.removeCallback(this);
						loadRequest(requestId);
					}
				}
			});
		}
	}

	private void loadRequest(String requestId) {
		FacebookSession.GetRequestData(requestId, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// On error, mRequest stays null, so OK closes the screen without a result.
				if (response.getError() != null) {
					mText.setText(response.getError().getErrorMessage());
					return;
				}
				mRequest = response.getGraphObject().getInnerJSONObject();
				JSONObject from = mRequest.optJSONObject("from");
				// For example, from {"name":"A"}, message "Hi" and data "x" show as "A:\nHi\nx".
				// Without "from", only the last two lines appear.
				mText.setText((from == null ? "" : from.optString("name") + ":\n")
						+ mRequest.optString("message") + "\n" + mRequest.optString("data"));
			}
		});
	}
}
