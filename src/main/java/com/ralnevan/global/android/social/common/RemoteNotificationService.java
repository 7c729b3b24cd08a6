/*
 * Contract for sending a notification payload to a user and for setting or reading whether remote
 * notifications are enabled, each answering through a RemoteNotification callback.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.User;

public interface RemoteNotificationService {
	void send(User user,RemoteNotificationPayload payload, RemoteNotification.ISendCallback callback);
	void setRemoteNotificationsEnabled(boolean enabled,RemoteNotification.ISetRemoteNotificationsEnabledCallback callback);
	void getRemoteNotificationsEnabled(RemoteNotification.IGetRemoteNotificationsEnabledCallback callback);
}
