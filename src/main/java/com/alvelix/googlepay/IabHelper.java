package com.alvelix.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

/**
 * Talks to the Play billing service for GooglePayView. The service answers in process, so every
 * result is posted to the main Looper: a listener never runs inside the call that started it, and
 * the caller may assign its other listeners after startSetup returns. Purchases whose signature does
 * not verify against the key are dropped.
 */
public class IabHelper {
	static final int USER_CANCELLED = 1;
	static final int BAD_PURCHASE = -1003;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final String mPublicKey;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** The context is not needed to reach the in-process service. base64PublicKey may be null. */
	public IabHelper(Context ctx, String base64PublicKey) {
		mPublicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final int response = BillingService.isBillingSupported();
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
			}
		});
	}

	/** SKU details are not queried (the caller passes false). */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		for (String[] p : BillingService.getPurchases()) {
			Purchase purchase = toPurchase(p);
			if (purchase != null)
				inv.addPurchase(purchase);
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), inv);
			}
		});
	}

	/** The service answers at once, so the result does not come back through onActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		String[] p = BillingService.buy(sku, extraData);
		final Purchase purchase = p == null ? null : toPurchase(p);
		final IabResult result;
		if (p == null)
			result = new IabResult(USER_CANCELLED, "No purchase made (user cancelled).");
		else if (purchase == null)
			result = new IabResult(BAD_PURCHASE, "Purchase signature verification failed for sku " + sku);
		else
			result = new IabResult(0, "Success");
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final int response = BillingService.consume(purchase.token);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(response,
						(response == 0 ? "Consumed sku " : "Could not consume sku ") + purchase.getSku()));
			}
		});
	}

	/** Purchase results are delivered by launchPurchaseFlow itself, so no activity result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** {originalJson, signature} as a Purchase, or null when it does not parse or verify. */
	private Purchase toPurchase(String[] p) {
		if (!Security.verifyPurchase(mPublicKey, p[0], p[1]))
			return null;
		try {
			return new Purchase(p[0], p[1]);
		} catch (JSONException e) {
			return null;
		}
	}
}
