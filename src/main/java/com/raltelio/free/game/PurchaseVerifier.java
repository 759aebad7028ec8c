/*
 * Decodes the Base64 X.509 public key, checks the signature over the UTF-8 bytes of the data with
 * SHA1withRSA, and answers false on any exception.
 */
package com.raltelio.free.game;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's public key. Any failure refuses the purchase. */
class PurchaseVerifier {

	static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	static boolean verify(String data, String signature) {
		// Empty or missing data or signature is refused before any key is built.
		if (data == null || data.length() == 0 || signature == null || signature.length() == 0) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(data.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
