package id.co.raltatec.android.common;

import java.util.Arrays;

/** The C library's memory helpers over byte arrays. */
public final class stdc {

	private stdc() {}

	public static void memset(byte[] aDst, int aValue, int aLength) {
		Arrays.fill(aDst, 0, aLength, (byte) aValue);
	}

	public static void memcpy(byte[] aDst, byte[] aSrc, int aLength) {
		System.arraycopy(aSrc, 0, aDst, 0, aLength);
	}
}
