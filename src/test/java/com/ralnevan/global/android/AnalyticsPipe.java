package com.ralnevan.global.android;

import com.ralnevan.android.ndk.interop.NativeSide;

/** Reads what the platform stand-in's analytics pipe received. */
public final class AnalyticsPipe {

	/** Idles the main looper until the pipe received a line holding every text given, and returns it. */
	public static String awaitLine(String... texts) {
		NativeSide.awaitTrue("an analytics line with " + String.join(", ", texts), () -> line(texts) != null);
		// This returns the first matching line in the pipe, which can be one received before the
		// call.
		return line(texts);
	}

	private static String line(String... texts) {
		for (String line : TestGame.server().analyticsLines) {
			if (holdsAll(line, texts)) {
				return line;
			}
		}
		return null;
	}

	/**
	 * With no texts every line counts, because holdsAll over nothing is true.
	 */
	public static int count(String... texts) {
		int n = 0;
		for (String line : TestGame.server().analyticsLines) {
			n += holdsAll(line, texts) ? 1 : 0;
		}
		return n;
	}

	/** Idles the main looper until count(texts) reaches n. */
	public static void awaitCount(int n, String... texts) {
		NativeSide.awaitTrue(n + " analytics lines with " + String.join(", ", texts), () -> count(texts) >= n);
	}

	/**
	 * These are plain substring tests in any order, so "\"uid\":42" also matches a line holding
	 * "\"uid\":4242".
	 */
	private static boolean holdsAll(String line, String... texts) {
		for (String text : texts) {
			if (!line.contains(text)) {
				return false;
			}
		}
		return true;
	}
}
