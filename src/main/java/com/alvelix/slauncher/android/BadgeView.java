package com.alvelix.slauncher.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small text badge over a corner of the target view. It is added to the target's parent and
 * follows the target whenever either is laid out, so it stays on the floating button while the
 * button is dragged.
 */
public class BadgeView extends TextView implements View.OnLayoutChangeListener {
	/** Positions: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right. */
	private int mPosition = 2;
	private int mMarginH;
	private int mMarginV;
	private View mTarget;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(100);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setPadding(8, 2, 8, 2);
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		place();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = horizontal;
		mMarginV = vertical;
		place();
	}

	public void show() {
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			if (parent == null)
				return;
			parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mTarget.addOnLayoutChangeListener(this);
			addOnLayoutChangeListener(this);
		}
		setVisibility(View.VISIBLE);
		place();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		place();
	}

	private void place() {
		if (getParent() == null)
			return;
		boolean right = mPosition == 2 || mPosition == 4;
		boolean bottom = mPosition == 3 || mPosition == 4;
		setX(right ? mTarget.getRight() - getWidth() - mMarginH : mTarget.getLeft() + mMarginH);
		setY(bottom ? mTarget.getBottom() - getHeight() - mMarginV : mTarget.getTop() + mMarginV);
	}
}
