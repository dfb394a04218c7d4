// Stand-in for the Facebook SDK 3.x (com.facebook.widget), a sign-in service not reachable here. Its
// share dialog needs the Facebook app, which is not here: canPresentShareDialog answers false and
// build() fails as the SDK does then.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.model.OpenGraphAction;

import java.util.List;

public class FacebookDialog {
	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
	}

	public static class OpenGraphActionDialogBuilder {
		public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String actionType, String previewPropertyName) {
		}

		public OpenGraphActionDialogBuilder setImageAttachmentsForAction(List<Bitmap> bitmaps, boolean isUserGenerated) {
			return this;
		}

		public FacebookDialog build() {
			throw new FacebookException("Unable to create Intent; this likely means the Facebook app is not installed.");
		}
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	public PendingCall present() {
		return new PendingCall();
	}
}
