// Stand-in for the Facebook SDK 3.x (com.facebook.widget), a sign-in service not reachable here. Lists
// the friends of the local identity (Graph "me/friends", see Request) in a multiple-choice ListView
// built in code, under a Done button.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends are fetched only when loadData runs. Each fetch replaces the list, and showFriends
 * clears every check, so a reload drops the current selection.
 */
public class FriendPickerFragment extends PickerFragment<GraphUser> {
	private final List<GraphUser> friends = new ArrayList<GraphUser>();
	private ArrayAdapter<String> adapter;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		Button done = new Button(context);
		done.setText("Done");
		done.setOnClickListener(v -> {
			if (onDoneButtonClickedListener != null) {
				onDoneButtonClickedListener.onDoneButtonClicked(this);
			}
		});
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice);
		listView.setAdapter(adapter);
		showFriends();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(done);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return layout;
	}

	@Override
	public void loadData(boolean forceReload) {
		new Request(Session.getActiveSession(), "me/friends", null, HttpMethod.GET, response -> {
			if (response.getError() != null) {
				if (onErrorListener != null) {
					onErrorListener.onError(this, new FacebookException(response.getError().getErrorMessage()));
				}
				return;
			}
			JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
			friends.clear();
			for (int i = 0; data != null && i < data.length(); i++) {
				friends.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
			}
			showFriends();
		}).executeAsync();
	}

	private void showFriends() {
		if (adapter != null) {
			listView.clearChoices();
			adapter.clear();
			for (GraphUser friend : friends) {
				adapter.add(friend.getName());
			}
		}
	}

	/** The checked friends, in list order. */
	public List<GraphUser> getSelection() {
		List<GraphUser> selection = new ArrayList<GraphUser>();
		SparseBooleanArray checked = listView == null ? null : listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < friends.size(); i++) {
			if (checked.get(i)) {
				selection.add(friends.get(i));
			}
		}
		return selection;
	}
}
