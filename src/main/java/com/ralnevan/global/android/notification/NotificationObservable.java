/*
 * Observable for a single notification name; post delivers a notification to every registered
 * observer on the calling thread.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.util.Logger;

import java.util.Observable;

final class NotificationObservable extends Observable {

    public NotificationObservable() {
        super();
    }

    public final void post(Notification notification) {
        synchronized (this) {
            // notifyObservers does nothing unless the changed flag is set, and it clears that
            // flag. The lock keeps one post's flag from being consumed by another post.
            setChanged();
            notifyObservers(notification);
            Logger.debug("NotificationCenterImpl.NotificationCenterObservable", "postNotification: notified " + countObservers() + " observers.");
        }
    }
}
