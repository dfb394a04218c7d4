/*
 * Builds its screen in code: a multiple-choice list filled from the contacts provider, with an OK
 * button under it. Contacts load only once READ_CONTACTS is held, either at once or after the
 * runtime permission reply. loadContacts fills mEntries, and onClick reads the checked positions
 * back against that same list, so list position i and mEntries index i must stay the same entry.
 */
package com.alvelix.slauncher.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the phone numbers and e-mail addresses of the phone's contacts for multiple choice.
 * "OK" returns RESULT_OK with the picked entries in the "contacts" extra, each as
 * "Name/number" or "Name/address" (the form FriendsInviteView cuts after the '/').
 */
public class ContactsListActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * This list is the adapter's backing list; onClick maps checked positions to it by index.
	 */
	private ArrayList<String> mEntries = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mListView = new ListView(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Height 0 with weight 1 gives the list all the space the button leaves.
		layout.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		Button btnOk = new Button(this);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(this);
		layout.addView(btnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// On Android 6 and later the permission is asked at runtime and the answer arrives in
		// onRequestPermissionsResult; earlier versions grant it at install, so contacts load at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		else
			loadContacts();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// On denial no adapter is set, so OK returns an empty "contacts" list.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			loadContacts();
	}

	private void loadContacts() {
		mEntries.clear();
		// Each phone or e-mail data row becomes its own entry, sorted by display name, so a
		// contact with two numbers appears twice.
		Cursor cursor = getContentResolver().query(Data.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1 },
				Data.MIMETYPE + " IN (?, ?)", new String[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE },
				ContactsContract.Contacts.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String value = cursor.getString(2);
				if (value == null)
					continue;
				// The picked list is joined with ", " and split on ',' by the caller, so names
				// lose the separator characters and numbers keep only digits and '+'.
				name = name == null ? "" : name.replaceAll("[/,\\[\\]]", " ").trim();
				// Example: the phone value "+84 (91) 234-5678" becomes "+84912345678"; e-mail
				// values are only trimmed.
				if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(1)))
					value = value.replaceAll("[^+0-9]", "");
				mEntries.add(name + "/" + value.trim());
			}
			cursor.close();
		}
		mListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, mEntries));
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> picked = new ArrayList<String>();
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		for (int i = 0; i < mEntries.size(); i++) {
			// A position never checked reads false, so only ticked rows are returned, in list
			// order.
			if (checked != null && checked.get(i))
				picked.add(mEntries.get(i));
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("contacts", picked);
		setResult(RESULT_OK, data);
		finish();
	}
}
