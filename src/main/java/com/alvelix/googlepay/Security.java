package com.alvelix.googlepay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature the billing service puts on purchase data.
 */
public class Security {
	/**
	 * True when signature (Base64) is a SHA1withRSA signature of signedData (UTF-8) made with the
	 * private half of base64PublicKey (Base64 of an X.509-encoded RSA key). False for a missing or
	 * malformed key or signature.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (base64PublicKey == null || base64PublicKey.isEmpty() || signedData == null || signature == null || signature.isEmpty())
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
