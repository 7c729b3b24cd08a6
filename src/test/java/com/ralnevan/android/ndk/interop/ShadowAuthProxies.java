/*
 * A Robolectric shadow stands in for the native methods of AuthProxies. It records both the
 * upgrade and token callbacks and the four user notification posts in NativeSide, under each
 * method's own name. The arguments are kept in call order, so NativeSide.last returns them as the
 * native side received them.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of AuthProxies. */
@Implements(AuthProxies.class)
public class ShadowAuthProxies {

	/**
	 * The two upgrade callbacks carry a CancelableAPIStatus, not a SimpleAPIStatus. The record
	 * keeps whichever status object was passed.
	 */
	@Implementation
	protected static void executeUserUpgradeCallback(long pCallback, long pResult, CancelableAPIStatus status, Error error) {
		NativeSide.record("executeUserUpgradeCallback", pCallback, pResult, status, error);
	}

	@Implementation
	protected static void executeUserUpgradeWithParamsCallback(long pCallback, long pResult, CancelableAPIStatus status, Error error) {
		NativeSide.record("executeUserUpgradeWithParamsCallback", pCallback, pResult, status, error);
	}

	/**
	 * Besides the callback pointer, result, status and error, this callback also records the
	 * verifier string, as the fifth value that NativeSide.last returns.
	 */
	@Implementation
	protected static void authorizeTokenCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, String verifier) {
		NativeSide.record("authorizeTokenCallback", pCallback, pResult, status, error, verifier);
	}

	/**
	 * The callback and observer ids are recorded before the notification, which is the order
	 * NotificationProxiesTest expects: 900L + i, then 700L + i, then the posted notification.
	 */
	@Implementation
	protected static void MBUserSessionReestablishedNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBUserSessionReestablishedNotification_Post", pCallback, observer, notification);
	}

	@Implementation
	protected static void MBUserLoginNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBUserLoginNotification_Post", pCallback, observer, notification);
	}

	@Implementation
	protected static void MBUserLogoutNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBUserLogoutNotification_Post", pCallback, observer, notification);
	}

	@Implementation
	protected static void MBUserGradeUpgradeNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBUserGradeUpgradeNotification_Post", pCallback, observer, notification);
	}
}
