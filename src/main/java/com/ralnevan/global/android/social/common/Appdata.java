/*
 * A static facade for key-value app data. Each call forwards to an AppdataService set through
 * setImplementation, and the result comes back through one of the callback interfaces.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class Appdata {
	private static AppdataService impl;

	// Attempt to attach and bind to the api implementation
	static {
		try {
			// Class.forName loads and initializes the named class, which runs its static
			// initializer. When the class is absent, the error is only logged and impl stays null.
			Class.forName("com.ralnevan.global.android.social.common.AppdataImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("Appdata", "Not implemented", e);
		}
	}

	/**
	 * Package-private, so only code in this package can install the implementation.
	 */
	static void setImplementation(AppdataService impl) {
		Appdata.impl = impl;
	}

	@PublicAPI
	public interface IGetEntriesCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
	}

	@PublicAPI
	public interface IUpdateEntriesCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<String> updatedKeys);
	}

	@PublicAPI
	public interface IDeleteEntriesCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<String> deletedKeys);
	}

	public static void getEntries(List<String> keys, IGetEntriesCallback callback) {
		impl.getEntries(keys, callback);
	}

	/**
	 * keys and values are passed unchanged as two lists, and the callback reports which keys were
	 * updated.
	 */
	public static void updateEntries(List<String> keys, List<String> values, IUpdateEntriesCallback callback) {
		impl.updateEntries(keys, values, callback);
	}

	public static void deleteEntries(List<String> keys, IDeleteEntriesCallback callback) {
		impl.deleteEntries(keys, callback);
	}
}
