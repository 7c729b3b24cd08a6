package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.Observer;

/**
 * All Platform-wide notifications.
 */
@PublicAPI
public class RalnevanNotifications {

    /**
     * Notification carrying a remote message.
     */
    @PublicAPI
    abstract static public class RemoteMessage extends Notification {

        // tag-only constructor, not for consumer
        RemoteMessage() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under RemoteMessage's simple class name, the same string
            // RemoteMessageImpl.name() returns and the factory matches.
            return NotificationCenter.__private.getInstance().addObserver(RemoteMessage.class.getSimpleName(),
                    callback);
        }

        /**
         * Release an observer for this class of notification.
         *
         * @param observer
         */
        public static void removeObserver(Observer observer) {
            // Removes any observer returned by an addObserver call, whatever type it was added
            // for.
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }

        /**
         * @return JSON encoded custom data that should be associated with this notification.
         */
        abstract public String getPayload();

        /**
         * A user-readable message that contains all or part of the content of the notification.
         *
         * For example: "Bob asked to be your friend", or "A new Beta version is available".
         *
         * @return User-readable message associated with this notification.
         */
        abstract public String getMessage();

    }

    /**
     * Notification relaying whether the Ralnevan UI in the app is currently visible.
     */
    @PublicAPI
    abstract static public class RalnevanUIVisible extends Notification {

        // tag-only constructor, not for consumer
        RalnevanUIVisible() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under RalnevanUIVisible's simple class name, the same string its impl's
            // name() returns and the factory matches.
            return NotificationCenter.__private.getInstance().addObserver(RalnevanUIVisible.class.getSimpleName(),
                    callback);
        }

        /**
         * Release an observer for this class of notification.
         *
         * @param observer
         */
        public static void removeObserver(Observer observer) {
            // Removes any observer returned by an addObserver call, whatever type it was added
            // for.
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }

        /**
         * @return Whether the Ralnevan UI is visible
         */
        abstract public boolean getVisible();
    }

}
