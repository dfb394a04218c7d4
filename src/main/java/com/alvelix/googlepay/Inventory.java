package com.alvelix.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned (not yet consumed), by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchases.put(p.getSku(), p);
	}

	/** The owned purchase of sku, or null. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
