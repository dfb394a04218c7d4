package com.alvelix.slauncher.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Side menu over the content: a column of menu items on the left and a dimmed area on the right
 * that closes it. The view is GONE while the menu is closed, so isShown() means "open".
 */
public class SideNavigationView extends LinearLayout {
	private LinearLayout mItems;
	private ISideNavigationCallback mCallback;

	public SideNavigationView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;

		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(0xFF202020);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mItems);
		addView(scroll, new LinearLayout.LayoutParams((int) (240 * density), ViewGroup.LayoutParams.MATCH_PARENT));

		View outside = new View(context);
		outside.setBackgroundColor(0x80000000);
		outside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		addView(outside, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		setVisibility(View.GONE);
	}

	public void setMenuClickCallback(ISideNavigationCallback callback) {
		mCallback = callback;
	}

	/**
	 * Replaces the items with the visible items of the menu resource. A click closes the menu
	 * and passes the item id to the callback.
	 */
	public void setMenuItems(int menuRes) {
		Menu menu = new PopupMenu(getContext(), this).getMenu();
		new MenuInflater(getContext()).inflate(menuRes, menu);
		mItems.removeAllViews();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible())
				continue;
			TextView view = new TextView(getContext());
			view.setText(item.getTitle());
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(padding, padding, padding, padding);
			view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			view.setCompoundDrawablePadding(padding);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu();
					if (mCallback != null)
						mCallback.onSideNavigationItemClick(item.getItemId(), "");
				}
			});
			mItems.addView(view);
		}
	}

	public void hideMenu() {
		setVisibility(View.GONE);
	}

	public void toggleMenu() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
