/*
 * Static hashing helper: Md5 hashes the text's UTF-8 bytes and writes the 16-byte digest as 32
 * lowercase hex digits.
 */
package id.co.raltatec.android.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NCryptoUtils {

	private NCryptoUtils() {}

	/** Lowercase hex MD5 of aText's UTF-8 bytes. */
	public static String Md5(String aText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from being printed as a sign-extended
				// int; byte -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // every Java platform has MD5
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e); // and UTF-8
		}
	}
}
