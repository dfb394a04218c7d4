/*
 * Backs a spinner with parallel arrays of names and image resource ids. Both the closed view and
 * the drop-down rows are built by getCustomView from the same row layout.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelix.slauncher.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private String[] mListNames = new String[0];
	/**
	 * The entries of mListImages are paired with mListNames by position, so the images array must
	 * be at least as long as the names array.
	 */
	private int[] mListImages = new int[0];
	LayoutInflater mLayoutInflate;

	public SpinnerAdapter(Context context, int textViewResourceId,
			String[] objects, int[] listImg) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mListNames = objects;
		mListImages = listImg;
		mLayoutInflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	// The user defined method which create a custom view
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// Inflating the layout for the custom Spinner
		View viewRow = mLayoutInflate.inflate(R.layout.sgame_spinner_item,
				parent, false);

		TextView tvName = (TextView) viewRow.findViewById(R.id.text);

		// Setting the text using the array
		tvName.setText(mListNames[position]);

		// Setting the image resource
		if (mListImages != null) {
			ImageView img = (ImageView) viewRow.findViewById(R.id.image);
			img.setBackgroundResource(mListImages[position]);
		}

		// Returning the view
		return viewRow;
	}
}
