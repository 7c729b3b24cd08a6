package com.ralnevan.global.android.util;

import java.nio.charset.StandardCharsets;

/**
 * Back-port of the encoder of android.util.Base64 (API 8).
 */
public final class Base64 {

	/** Encoder flag: 76-character lines, each ending with a newline. */
	public static final int DEFAULT = 0;

	/** Encoder flag: the output is one line, with no line terminator. */
	public static final int NO_WRAP = 2;

	private Base64() {
	}

	public static byte[] encode(byte[] input, int flags) {
		if ((flags & NO_WRAP) != 0) {
			return java.util.Base64.getEncoder().encode(input);
		}
		String wrapped = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(input);
		return (wrapped.isEmpty() ? wrapped : wrapped + "\n").getBytes(StandardCharsets.US_ASCII);
	}
}
