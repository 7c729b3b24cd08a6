/*
 * A static facade that checks text for profanity through a ProfanityService installed by
 * setImplementation. The callback's isValid flag carries the verdict.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

/**
 * Final with only static members, so callers use it as a facade.
 */
@PublicAPI
public final class Profanity {
	private static ProfanityService impl;

	// Attempt to attach and bind to the api implementation
	static {
		try {
			// A missing class is only logged, and impl keeps its null default.
			Class.forName("com.ralnevan.global.android.social.common.ProfanityImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("Profanity", "Not implemented", e);
		}
	}

	static void setImplementation(ProfanityService impl) {
		Profanity.impl = impl;
	}

	@PublicAPI
	public interface ICheckProfanityCallback {
		public void onComplete(SimpleAPIStatus status, Error error, boolean isValid);
	}

	public static void checkProfanity(String text, ICheckProfanityCallback callback) {
		impl.checkProfanity(text, callback);
	}
}
