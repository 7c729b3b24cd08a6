/*
 * Replaces ProfanityProxies' one callback so its name, the two longs, status, error and the valid
 * flag are recorded in order with NativeSide.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of ProfanityProxies. */
@Implements(ProfanityProxies.class)
public class ShadowProfanityProxies {

	@Implementation
	protected static void checkProfanityCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, boolean valid) {
		NativeSide.record("checkProfanityCallback", pCallback, pResult, status, error, valid);
	}
}
