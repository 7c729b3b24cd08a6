/*
 * Stores an extra user-agent tag set by callers and builds the base user-agent string from the
 * Android release, such as Android/13. getUserAgent does not add the extra tag.
 */
package com.ralnevan.global.android.util;

import android.os.Build;

/**
 * Wrapper for user agent.
 */
public final class UserAgent {

	private static String extraUserAgent = "";

	public static void setExtraUserAgent(String tag) {
		UserAgent.extraUserAgent = tag;
	}

	public static String getExtraUserAgent() {
		return UserAgent.extraUserAgent;
	}

	public static String getUserAgent() {
		return "Android/" + Build.VERSION.RELEASE;
	}
}
