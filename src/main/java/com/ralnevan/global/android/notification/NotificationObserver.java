/*
 * Adapts an INotificationCenterCallback to java.util.Observer so it can be registered on a
 * NotificationObservable.
 */
package com.ralnevan.global.android.notification;

import java.util.Observable;
import java.util.Observer;

final class NotificationObserver implements Observer {

    private NotificationCenter.INotificationCenterCallback callback = null;

    public NotificationObserver(NotificationCenter.INotificationCenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void update(Observable observable, Object data) {
        // data is the Notification that was passed to NotificationObservable.post.
        callback.onNotificationReceived((Notification) data);
    }
}
