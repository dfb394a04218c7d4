/*
 * Keeps one process-wide map from store ids to paging adapters, reached through static methods
 * that all work on sInstance. add registers an adapter only under a new id, lookup fetches it, and
 * ClearAll empties each adapter before dropping every entry.
 */
package com.alvelix.slauncher.data;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StoreManager extends HashMap<String, PagingAdaptor<?>> {

	private static final long serialVersionUID = 1L;
	private static StoreManager sInstance = new StoreManager();
	public static StoreManager getInstance() {
		if (sInstance==null)
			sInstance = new StoreManager();
		
		return sInstance;
	}
	public static BaseAdapter lookup(String storeId) {
		if (sInstance.containsKey(storeId))
			return sInstance.get(storeId);
		
		return null;
	}
	
	/**
	 * An id already present keeps its first adapter, which is returned unchanged; otherwise the
	 * adapter is stored and the put result, null for a new key, is returned.
	 */
	public static PagingAdaptor<?> add(String storeId, PagingAdaptor<?> adapter) {
		if (sInstance.containsKey(storeId))
			return sInstance.get(storeId);
		else
			return sInstance.put(storeId, adapter);
	}
	
	public static void ClearAll()
	{
		Iterator<Map.Entry<String, PagingAdaptor<?>>> iterator = sInstance.entrySet().iterator();
		
		while(iterator.hasNext())
		{
			Map.Entry<String, PagingAdaptor<?>> entry = iterator.next();
			PagingAdaptor<?> adapter = entry.getValue();
			adapter.clear();
		}
		
		sInstance.clear();
		
	}
}
