package com.ralnevan.global.android.util;

/**
 * Base64 encoding, as android.util.Base64 (API 8) gives it.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}
}
