/*
 * Wraps a synchronized HashMap keyed by strings, so single get, put and clear calls from several
 * threads are serialized.
 */
package com.alvelix.slauncher.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryMap<T> {
	private Map<String, T> cache;
	
	public MemoryMap() {
		cache = Collections.synchronizedMap(new HashMap<String, T>());
	}
	
	public T get(String key){
		// A missing key returns null, the same result as a key stored with a null value.
		if (!cache.containsKey(key)) return null;
		return cache.get(key);
	}
	
	public void put(final String pKey, T pValue){
		cache.put(pKey, pValue);
	}
	
	public void clear(){
		cache.clear();
	}
}
