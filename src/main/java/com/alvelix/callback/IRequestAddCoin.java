package com.alvelix.callback;

//Sau khi request thay đổi coin xong
public interface IRequestAddCoin {
	/**
	 * Callback for a coin change request; neither outcome carries any data.
	 */
	void onSuccess();
	void onError();
}
