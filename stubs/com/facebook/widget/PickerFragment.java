// Stand-in for the Facebook SDK 3.x (com.facebook.widget), a sign-in service not reachable here.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.model.GraphObject;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {
	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	OnErrorListener onErrorListener;
	OnDoneButtonClickedListener onDoneButtonClickedListener;

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener onDoneButtonClickedListener) {
		this.onDoneButtonClickedListener = onDoneButtonClickedListener;
	}

	public abstract void loadData(boolean forceReload);
}
