/*
 * Wraps a title-bar layout and changes its views by id: visibility, text, selection and
 * focusability, each returning false when the id is not found. A recursive pass attaches one click
 * listener to every Button in the tree.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AlveLixTitleBar {
	ViewGroup mLayout;
	public AlveLixTitleBar(Context context,ViewGroup layout) {
		mLayout = layout;
	}
	
	public View getItem(int id)
	{
		return mLayout.findViewById(id);
	}
	
	/**
	 * Depth-first walk: nested groups are searched recursively and only Button leaves get the
	 * listener. The returned count sums them, e.g. two buttons plus a child group holding one
	 * gives 3.
	 */
	protected int setItemsOnClickListener(ViewGroup group,View.OnClickListener listener)
	{
		int res = 0;
		int c = group.getChildCount();
		for(int i = 0; i < c; i++)
		{
			View view = group.getChildAt(i);
			if(view instanceof ViewGroup)
			{
				res += setItemsOnClickListener((ViewGroup)view,listener);
			}else if(view instanceof Button)
			{
				view.setOnClickListener(listener);
				res++;
			}
		}
		return res;
	}
	
	public int setItemsOnClickListener(View.OnClickListener listener)
	{
		return setItemsOnClickListener(mLayout,listener);
	}
	
	public boolean setItemVisibility(int id,int visibility)
	{
		boolean res = false;
		View view = mLayout.findViewById(id);
		if(view != null)
		{
			view.setVisibility(visibility);
			res = true;
		}
		return res;
	}
	
	public boolean setItemText(int id,CharSequence text)
	{
		boolean res = false;
		View view = mLayout.findViewById(id);
		if(view != null)
		{
			// Button extends TextView, so both branches call the same setText; a found view of any
			// other type is left unchanged but still reports true.
			if(view instanceof Button)
			{
				((Button)view).setText(text);
			}else if(view instanceof TextView)
			{
				((TextView)view).setText(text);
			}
			res = true;
		}
		return res;
	}
	
	public boolean setItemSelected(int id,boolean selectd)
	{
		boolean res = false;
		// The id must name a Button or be absent; any other view type makes this cast throw
		// ClassCastException.
		Button view = (Button)mLayout.findViewById(id);
		if(view != null)
		{
			view.setSelected(selectd);
			res = true;
		}
		return res;
	}
	
	public boolean setItemFocusable(int id,boolean focusable)
	{
		boolean res = false;
		// Same cast rule as setItemSelected: the id must name a Button.
		Button view = (Button)mLayout.findViewById(id);
		if(view != null)
		{
			view.setFocusable(focusable);
			res = true;
		}
		return res;
	}
}
