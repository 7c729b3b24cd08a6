package com.ralnevan.global.android;

import com.ralnevan.android.ndk.interop.NativeSide;

import java.util.List;

/** Reads what the platform stand-in's analytics pipe received. */
public final class AnalyticsPipe {

	/** Idles the main looper until the pipe received a line holding every text given (fails after 15 s). */
	public static String awaitLine(String... texts) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			for (String line : TestGame.server().analyticsLines) {
				if (holdsAll(line, texts)) {
					return line;
				}
			}
			NativeSide.idleBriefly();
		}
		throw new AssertionError("no analytics line with " + String.join(", ", texts));
	}

	public static int count(String... texts) {
		int n = 0;
		List<String> lines = TestGame.server().analyticsLines;
		for (String line : lines) {
			n += holdsAll(line, texts) ? 1 : 0;
		}
		return n;
	}

	/** Idles the main looper until count(texts) reaches n (fails after 15 s). */
	public static void awaitCount(int n, String... texts) {
		long end = System.currentTimeMillis() + 15000;
		while (count(texts) < n) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("fewer than " + n + " analytics lines with " + String.join(", ", texts));
			}
			NativeSide.idleBriefly();
		}
	}

	private static boolean holdsAll(String line, String... texts) {
		for (String text : texts) {
			if (!line.contains(text)) {
				return false;
			}
		}
		return true;
	}
}
