/*
 * A Robolectric shadow stands in for the native callbacks of AppdataProxies. Each callback records
 * its own name and all its arguments in NativeSide, in order, for tests to read back.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of AppdataProxies. */
@Implements(AppdataProxies.class)
public class ShadowAppdataProxies {

	/**
	 * The keys and values lists are recorded as passed, not copied, so a later change to them
	 * shows in the record.
	 */
	@Implementation
	protected static void getEntriesForKeysCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<String> keys, List<String> values) {
		NativeSide.record("getEntriesForKeysCallback", pCallback, pResult, status, error, keys, values);
	}

	@Implementation
	protected static void updateEntriesCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<String> keys) {
		NativeSide.record("updateEntriesCallback", pCallback, pResult, status, error, keys);
	}

	@Implementation
	protected static void deleteEntriesForKeysCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<String> keys) {
		NativeSide.record("deleteEntriesForKeysCallback", pCallback, pResult, status, error, keys);
	}
}
