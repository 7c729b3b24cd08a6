package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.Observer;

/**
 * Social Service Notifications
 */
@PublicAPI
public class SocialServiceNotifications {

    /**
     * Notification that the Coin balance has been updated.
     */
    @PublicAPI
    abstract static public class BalanceUpdate extends Notification {

        // tag-only constructor, not for consumer
        BalanceUpdate() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under BalanceUpdate's simple class name, the same string
            // BalanceUpdateImpl.name() returns and the social service factory matches.
            return NotificationCenter.__private.getInstance().addObserver(BalanceUpdate.class.getSimpleName(),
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

    }
}
