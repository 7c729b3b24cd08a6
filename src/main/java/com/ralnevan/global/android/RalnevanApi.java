/*
 * Declares what a game calls on the SDK: an initialize call with an activity, server mode, app
 * identity and consumer credentials, then Activity lifecycle forwarding, read-only accessors,
 * analytics activity factories and forwarding of activity results.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.android.analytics.IAnalyticsActivity;

public interface RalnevanApi {
	/**
	 * RalnevanImpl stores the third and fourth arguments as the app key and app version, and its
	 * accessors and lifecycle methods expect this call to have run first.
	 */
	public void initialize(Activity activity, ServerMode serverMode,
			String gameName, String gameVersion, String consumerKey,
			String consumerSecret);

	public void onCreate();

	public void onResume();

	public void onPause();

	public void onDestroy();

	public void onStart();

	public void onStop();

	public void onRestart();

	public String getSDKVersion();

	public String getRalnevanVendorId();

	public String getAppVersion();

	public String getAppKey();

	public boolean isInitialized();

	public ServerMode getServerMode();

	public IAnalyticsActivity newAnalyticsActivity();

	public IAnalyticsActivity newAnalyticsActivity(String activityName);

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data);
}
