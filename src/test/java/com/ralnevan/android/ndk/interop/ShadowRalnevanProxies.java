/*
 * Replaces four RalnevanProxies methods under Robolectric, each recording its name and arguments
 * in order with NativeSide. StartUpTest configures this shadow, so the SDK-version and vendor-id
 * callbacks leave their string at position 4 for NativeSide.await to return.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of RalnevanProxies. */
@Implements(RalnevanProxies.class)
public class ShadowRalnevanProxies {

	@Implementation
	protected static void getSDKVersionCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, String sdkVersion) {
		NativeSide.record("getSDKVersionCallback", pCallback, pResult, status, error, sdkVersion);
	}

	@Implementation
	protected static void getRalnevanVendorIdCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, String vendorId) {
		NativeSide.record("getRalnevanVendorIdCallback", pCallback, pResult, status, error, vendorId);
	}

	/**
	 * Notification posts take only three arguments, so the notification sits at position 2 and
	 * there is no status or error.
	 */
	@Implementation
	protected static void MBRalnevanUIVisibleNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBRalnevanUIVisibleNotification_Post", pCallback, observer, notification);
	}

	@Implementation
	protected static void MBRemoteMessageNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBRemoteMessageNotification_Post", pCallback, observer, notification);
	}
}
