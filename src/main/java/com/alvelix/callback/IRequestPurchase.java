package com.alvelix.callback;

/**
 * Purchase callback with only a success path and no data.
 */
public interface IRequestPurchase {
	//Sau khi purchase xong
	void onSuccess();
}
