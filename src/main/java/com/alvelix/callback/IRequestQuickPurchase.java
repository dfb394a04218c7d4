package com.alvelix.callback;

//Sau khi request thanh toán xong
public interface IRequestQuickPurchase {
	/**
	 * Quick purchase callback; neither outcome carries data or error detail.
	 */
	void onSuccess();
	void onError();
}
