package com.ralnevan.global.android.notification;

import java.util.Observer;

/**
 * Interface to be implemented by a notification service.
 */
public interface NotificationCenterService {

    /**
     * Observers are added by name string. The notification types in this package use their simple
     * class name both for registration and as the value of name().
     */
    void postNotification(Notification notification);

    /**
     * Add a new observer, completely based on string type monikers and JSON.
     *
     * @param name
     *            The Class.getSimpleName() of the notification to be observed.
     * @param callback
     *            The callback to be called when the notification occurs.
     */
    Observer addObserver(String name, NotificationCenter.INotificationCenterCallback callback);

    /**
     * Using the Observer moniker associated with an addObserver call, remove the notification observer.
     */
    void removeObserver(Observer observer);

    /**
     * Represents the bridge to Ralnevan notifications.
     */
    public interface RalnevanNotificationBridge {
        /**
         * Add an observer to be called when the given id is triggered.
         */
        public void addRalnevanObserver(long id, String name,
                NotificationCenter.__private.IRalnevanNotificationObserverCallback callback);

        /**
         * Remove an observer with the given id
         */
        public void removeRalnevanObserver(long id);
    }
}
