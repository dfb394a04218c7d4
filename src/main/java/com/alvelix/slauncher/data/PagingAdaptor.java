package com.alvelix.slauncher.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alvelix.slauncher.android.network.Connection;

import java.util.ArrayList;

/**
 * List adapter filled page by page. Subclasses request a page in load(start) once the base
 * allows it, and the page arrives through add/addAll, which end the loading state.
 */
public abstract class PagingAdaptor<T> extends BaseAdapter implements AbsListView.OnScrollListener {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected Handler mHandler;
	protected int mPageSize = 10;
	protected int mTotalCount;
	protected Bundle mLoadOptions;
	private ArrayList<T> mItems = new ArrayList<T>();
	private boolean mLoading;

	public PagingAdaptor(Context context, Connection connection, Handler handler) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	/**
	 * True when the page at start may be requested: nothing is loading and the page is the
	 * first one or lies below the known total. Loading then starts.
	 */
	public boolean load(int start) {
		if (mLoading || (start > 0 && start >= mTotalCount))
			return false;
		mLoading = true;
		return true;
	}

	public void finishLoading() {
		mLoading = false;
	}

	public void add(T item) {
		mItems.add(item);
		finishLoading();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<T> items) {
		mItems.addAll(items);
		finishLoading();
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		mTotalCount = 0;
		finishLoading();
		notifyDataSetChanged();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is on screen: ask for the next page.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
			load(getCount());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
