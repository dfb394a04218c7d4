/*
 * Builds a popup holding a vertical list of rows, one TextView per addItem call, in call order,
 * each with its icon on the left. show then places the popup at the anchor's top-left corner in
 * the parent's window.
 */
package com.alvelix.slauncher.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Pop-up list of items (icon and title) shown at the top-left corner of the anchor rectangle,
 * which is given in window coordinates. A touch outside closes it.
 */
public class QuickActionWindow extends PopupWindow {
	private Context mContext;
	private View mParent;
	private Rect mAnchor;
	private LinearLayout mList;

	public QuickActionWindow(Context context, View parent, Rect anchor) {
		super(context);
		mContext = context;
		mParent = parent;
		mAnchor = anchor;
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		// Keeps the list at least as wide as the anchor rectangle.
		mList.setMinimumWidth(anchor.width());
		setContentView(mList);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platform versions.
		setBackgroundDrawable(new ColorDrawable(0xE0303030));
		setOutsideTouchable(true);
		// Focus lets the popup take key events, so back dismisses it.
		setFocusable(true);
	}

	public void addItem(Drawable icon, String title, View.OnClickListener listener) {
		TextView item = new TextView(mContext);
		item.setText(title);
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(12, 10, 12, 10);
		item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		item.setCompoundDrawablePadding(8);
		item.setOnClickListener(listener);
		mList.addView(item);
	}

	public void show() {
		// With TOP|LEFT gravity, left and top are offsets from the window's top-left corner.
		showAtLocation(mParent, Gravity.TOP | Gravity.LEFT, mAnchor.left, mAnchor.top);
	}
}
