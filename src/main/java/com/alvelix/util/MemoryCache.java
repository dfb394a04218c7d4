package com.alvelix.util;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache<T> {
	
	private Map<String, SoftReference<T>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<T>>());
	@SuppressWarnings("unchecked")
	public T get(String id){
		if(!cache.containsKey(id))
			return null;
		SoftReference<T> ref = (SoftReference<T>)cache.get(id);
		return (T)ref.get();
	}
	public void put(String id, T obj){
		cache.put(id, new SoftReference<T>(obj));
	}
	
	public void clear() {
		cache.clear();
	}	

	
}
