/*
 * A static facade for token authorization and user upgrade. Each call forwards to an AuthService
 * installed with setImplementation, and results arrive through the callbacks.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class Auth {
	private static AuthService impl;

	// Attempt to attach and bind to the api implementation
	static {
		try {
			// Loading and initializing this class runs its static initializer. A missing class is
			// only logged, and impl stays null.
			Class.forName("com.ralnevan.global.android.social.common.AuthImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("Auth", "Not implemented", e);
		}
	}

	static void setImplementation(AuthService impl) {
		Auth.impl = impl;
	}

	@PublicAPI
	public interface IAuthorizeTokenCallback {
		public void onComplete(SimpleAPIStatus status, Error error, String verifier);
	}

	@PublicAPI
	public interface IExecuteUserUpgradeCallback {
		/**
		 * The upgrade callbacks report a CancelableAPIStatus rather than a SimpleAPIStatus.
		 */
		public void onComplete(CancelableAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IExecuteUserUpgradeWithParamsCallback {
		public void onComplete(CancelableAPIStatus status, Error error);
	}

	public static void authorizeToken(String token, IAuthorizeTokenCallback callback) {
		impl.authorizeToken(token, callback);
	}

	public static void executeUserUpgrade(Activity activity, IExecuteUserUpgradeCallback callback) {
		impl.executeUserUpgrade(activity, callback);
	}

	/**
	 * Parameter names and values come as two separate lists and are forwarded as given.
	 */
	public static void executeUserUpgradeWithParams(Activity activity, List<String> paramNames, List<String> paramValues, IExecuteUserUpgradeWithParamsCallback callback) {
		impl.executeUserUpgradeWithParams(activity, paramNames, paramValues, callback);
	}
}
