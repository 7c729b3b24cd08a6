package com.ralnevan.global.android.util;

/**
 * Base64 text of bytes, on one line (no wrapping), e.g. for data: URIs.
 */
public final class Base64Util {

	private Base64Util() {
	}

	public static String encode(byte[] input) {
		return android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP);
	}
}
