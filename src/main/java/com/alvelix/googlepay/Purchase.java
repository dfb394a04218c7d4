package com.alvelix.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service signed it: its original JSON and the Base64 signature of that JSON.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	final String token;

	Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		mOriginalJson = originalJson;
		mSignature = signature;
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
