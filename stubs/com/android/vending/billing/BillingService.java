// Stand-in for the Google Play billing service (in-app billing), run in process: no Play Store, no network.
// It answers UNPAID: setup succeeds, nothing is owned, and a purchase flow ends without a purchase.
// Only tests may set BillingService.paid = true: a purchase flow then returns a purchase signed with the
// key pair held here (public key: publicKeyBase64()), which stays owned until it is consumed.
package com.android.vending.billing;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingService {
	public static final int OK = 0;
	public static final int ITEM_NOT_OWNED = 8;

	/** The switch: false (unpaid) unless a test sets it. No code outside tests sets it. */
	public static volatile boolean paid = false;

	/** Owned purchases: purchaseToken -> {originalJson, signature}. */
	private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
	private static KeyPair sKeys;
	private static int sOrders;

	public static int isBillingSupported() {
		return OK;
	}

	/** {originalJson, signature} of each owned purchase. */
	public static synchronized List<String[]> getPurchases() {
		return new ArrayList<String[]>(sOwned.values());
	}

	/** {originalJson, signature} of the new purchase, or null when none was made (always when unpaid). */
	public static synchronized String[] buy(String sku, String developerPayload) {
		if (!paid)
			return null;
		String token = UUID.randomUUID().toString();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("orderId", "standin." + (++sOrders));
		m.put("productId", sku);
		m.put("purchaseToken", token);
		m.put("developerPayload", developerPayload);
		String json = new JSONObject(m).toString();
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keys().getPrivate());
			s.update(json.getBytes(StandardCharsets.UTF_8));
			String[] p = { json, Base64.getEncoder().encodeToString(s.sign()) };
			sOwned.put(token, p);
			return p;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized int consume(String purchaseToken) {
		return sOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	/** Base64 of the X.509-encoded public key that verifies the purchases signed here. */
	public static String publicKeyBase64() {
		return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
	}

	/** For tests: back to unpaid with nothing owned. */
	public static synchronized void reset() {
		paid = false;
		sOwned.clear();
	}

	private static synchronized KeyPair keys() {
		if (sKeys == null) {
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(2048);
				sKeys = g.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return sKeys;
	}
}
