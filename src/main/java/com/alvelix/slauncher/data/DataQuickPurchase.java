package com.alvelix.slauncher.data;

/**
 * The item of a pending quick purchase. Empty id and name with cost 0 mean none is pending.
 */
public class DataQuickPurchase {
	private String mItemId;
	private String mItemName;
	private int mItemCost;

	public DataQuickPurchase(String itemId, String itemName, int cost) {
		mItemId = itemId;
		mItemName = itemName;
		mItemCost = cost;
	}

	public void resetData() {
		mItemId = "";
		mItemName = "";
		mItemCost = 0;
	}

	public String getItemId() {
		return mItemId;
	}

	public void setItemId(String itemId) {
		mItemId = itemId;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemName(String itemName) {
		mItemName = itemName;
	}

	public int getItemCost() {
		return mItemCost;
	}

	public void setItemCost(int cost) {
		mItemCost = cost;
	}
}
