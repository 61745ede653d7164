/*
 * Verifies a purchase with the standard KeyFactory and Signature classes. The Base64 key is
 * decoded as an X.509 public key, and the purchase JSON is checked as UTF-8 with SHA1withRSA
 * against the decoded signature. Every failure is logged and returns false, whether the input is
 * empty, the Base64 is bad or the signature does not match.
 */
package id.co.raltatec.android.payment.google;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Google Play purchase: the signature over the purchase JSON must verify with the
 * application's Base64 RSA public key (license key).
 */
public final class GoogleWalletSignatureVerification {

	private static final String KTag = "GoogleWalletSignatureVerification";

	private GoogleWalletSignatureVerification() {
	}

	public static boolean verify(String aBase64PublicKey, String aSignedData, String aBase64Signature) {
		// Empty inputs are rejected before decoding, so they are logged as empty instead of
		// failing inside the decoder.
		if (isEmpty(aBase64PublicKey) || isEmpty(aSignedData) || isEmpty(aBase64Signature)) {
			Log.e(KTag, "verify - empty key, data or signature");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(aBase64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(aSignedData.getBytes(StandardCharsets.UTF_8));
			if (sig.verify(Base64.decode(aBase64Signature, Base64.DEFAULT)))
				return true;
			Log.e(KTag, "verify - signature mismatch");
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(KTag, "verify - failed", e);
		}
		return false;
	}

	private static boolean isEmpty(String aText) {
		return aText == null || aText.length() == 0;
	}
}
