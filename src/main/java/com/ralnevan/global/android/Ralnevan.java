/*
 * Provides a single public facade whose static and instance methods forward each call to a
 * RalnevanApi held in a static field. Its static initializer loads an implementation class by
 * name. The field is set only through setRalnevanImpl, and until then every forwarding call throws
 * NullPointerException.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

@PublicAPI
public enum Ralnevan {

	/**
	 * The only constant; getInstance returns it for the instance-method calls.
	 */
	INSTANCE;

	public static final String TAG = "Ralnevan";

	public static void initialize(Activity activity, ServerMode serverMode, String appKey, String appVersion, String socialConsumerKey, String socialConsumerSecret) {
		impl.initialize(activity, serverMode, appKey, appVersion, socialConsumerKey, socialConsumerSecret);
	}

	static{
		loadImpl();
	}

	/**
	 * Class.forName loads and initializes the named class, running its static initializers. If the
	 * class is absent, the error is logged and impl stays null.
	 */
	static void loadImpl(){
		try {
			Class.forName("com.ralnevan.global.android.RalnevanImpl");
		} catch (ClassNotFoundException e) {
			Logger.error(TAG, "Not implemented", e);
		}
	}

	public static Ralnevan getInstance() {
		return INSTANCE;
	}

	public static boolean isInitialized() {
		return impl.isInitialized();
	}

	/**
	 * Package-private, so only code in this package can install or replace the implementation.
	 */
	static void setRalnevanImpl(RalnevanApi impl) {
		Ralnevan.impl = impl;
	}

	private static RalnevanApi impl;

	/**
	 * Each lifecycle method logs first and then delegates, so the log entry appears even if impl
	 * is null.
	 */
	public final void onCreate() {
		Logger.debug(TAG, "Ralnevan.onCreate");
		impl.onCreate();
	}

	public final void onStart() {
		Logger.debug(TAG, "Ralnevan.onStart");
		impl.onStart();
	}

	public final void onResume() {
		Logger.debug(TAG, "Ralnevan.onResume");
		impl.onResume();
	}

	public final void onPause() {
		Logger.debug(TAG, "Ralnevan.onPause");
		impl.onPause();
	}

	public final void onStop() {
		Logger.debug(TAG, "Ralnevan.onStop");
		impl.onStop();
	}

	public final void onRestart() {
		Logger.debug(TAG, "Ralnevan.onRestart");
		impl.onRestart();
	}

	public final void onDestroy() {
		Logger.debug(TAG, "Ralnevan.onDestroy");
		impl.onDestroy();
	}

	public final String getSDKVersion() {
		return impl.getSDKVersion();
	}

	public final String getAppVersion() {
		return impl.getAppVersion();
	}

	public final String getAppKey() {
		return impl.getAppKey();
	}

	public final IAnalyticsActivity newAnalyticsActivity() { return impl.newAnalyticsActivity(); }

	public final IAnalyticsActivity newAnalyticsActivity(String description) { return impl.newAnalyticsActivity(description); }

	public final ServerMode getServerMode() {
		return impl.getServerMode();
	}

	public static String getRalnevanVendorId() { return impl.getRalnevanVendorId(); }

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return impl.handleActivityResult(requestCode, resultCode, data); }
}
