/*
 * A static facade for remote notifications: it sends a payload to a user and sets or reads whether
 * notifications are enabled. Each call forwards to a RemoteNotificationService installed by
 * setImplementation, and replies come through the callbacks.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

@PublicAPI
public final class RemoteNotification {
	private static RemoteNotificationService impl;

	// Attempt to attach and bind to the api implementation
	static {
		try {
			// Class.forName initializes the named class, running its static initializer. A missing
			// class is only logged and leaves impl null.
			Class.forName("com.ralnevan.global.android.social.common.RemoteNotificationImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("RemoteNotification", "Not implemented", e);
		}
	}

	/**
	 * Package-private, so only this package can set the service.
	 */
	static void setImplementation(RemoteNotificationService impl) {
		RemoteNotification.impl = impl;
	}

	@PublicAPI
	public interface ISendCallback {
		public void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse response);
	}

	@PublicAPI
	public interface ISetRemoteNotificationsEnabledCallback {
		public void onComplete(SimpleAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IGetRemoteNotificationsEnabledCallback {
		/**
		 * Besides status and error, the getter callback carries the enabled flag.
		 */
		public void onComplete(SimpleAPIStatus status, Error error, boolean enabled);
	}

	/**
	 * Forwards the target user and payload, and the callback receives the service's
	 * RemoteNotificationResponse.
	 */
	public static void send(User user, RemoteNotificationPayload payload, ISendCallback callback) {
		impl.send(user, payload, callback);
	}

	public static void setRemoteNotificationsEnabled(boolean enabled, ISetRemoteNotificationsEnabledCallback callback) {
		impl.setRemoteNotificationsEnabled(enabled, callback);
	}

	public static void getRemoteNotificationsEnabled(IGetRemoteNotificationsEnabledCallback callback) {
		impl.getRemoteNotificationsEnabled(callback);
	}
}
