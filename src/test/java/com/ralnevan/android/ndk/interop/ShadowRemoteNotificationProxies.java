/*
 * Replaces the three callbacks of RemoteNotificationProxies under Robolectric. Each records its
 * name, then pCallback, pResult, status, error and any payload in order with NativeSide.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of RemoteNotificationProxies. */
@Implements(RemoteNotificationProxies.class)
public class ShadowRemoteNotificationProxies {

	@Implementation
	protected static void sendToUserCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, RemoteNotificationResponse response) {
		NativeSide.record("sendToUserCallback", pCallback, pResult, status, error, response);
	}

	/**
	 * The enabled flag is the payload at position 4.
	 */
	@Implementation
	protected static void getRemoteNotificationsEnabledCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, boolean enabled) {
		NativeSide.record("getRemoteNotificationsEnabledCallback", pCallback, pResult, status, error, enabled);
	}

	/**
	 * No payload follows error, so the recording holds four arguments.
	 */
	@Implementation
	protected static void setRemoteNotificationsEnabledCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error) {
		NativeSide.record("setRemoteNotificationsEnabledCallback", pCallback, pResult, status, error);
	}
}
