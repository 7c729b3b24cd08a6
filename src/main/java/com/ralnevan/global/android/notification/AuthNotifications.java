package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.Observer;

/**
 * All Authentication-related notifications.
 */
@PublicAPI
public class AuthNotifications {

    /**
     * Notification that the logged in user's grade has been upgraded.
     */
    @PublicAPI
    abstract static public class UserGradeUpgrade extends Notification {

        // tag-only constructor, not for consumer
        UserGradeUpgrade() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under the simple class name, the same string that name() returns and that
            // the factories match on. Renaming the class changes that name for observers and
            // factories alike.
            return NotificationCenter.__private.getInstance().addObserver(UserGradeUpgrade.class.getSimpleName(),
                    callback);
        }

        /**
         * Release an observer for this class of notification.
         *
         * @param observer
         */
        public static void removeObserver(Observer observer) {
            // The removal does not check the type, so it accepts any Observer returned by an
            // addObserver call.
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }

        /**
         * @return Previous username
         */
        abstract public String getPreviousNickname();

        /**
         * @return Previous grade
         */
        abstract public int getPreviousGrade();

        /**
         * @return Current username
         */
        abstract public String getCurrentNickname();

        /**
         * @return Current grade
         */
        abstract public int getCurrentGrade();
    }

    /**
     * Notification that the user has logged out.
     */
    @PublicAPI
    abstract static public class UserLogout extends Notification {

        // tag-only constructor, not for consumer
        UserLogout() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under UserLogout's simple class name through the shared center instance.
            return NotificationCenter.__private.getInstance().addObserver(UserLogout.class.getSimpleName(), callback);
        }

        /**
         * Release an observer for this class of notification.
         *
         * @param observer
         */
        public static void removeObserver(Observer observer) {
            // Removes whatever observer is passed, whatever type it was added for.
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }
    }

    /**
     * Notification that the user has logged into Ralnevan.
     */
    @PublicAPI
    abstract static public class UserLogin extends Notification {

        // tag-only constructor, not for consumer
        UserLogin() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under UserLogin's simple class name through the shared center instance.
            return NotificationCenter.__private.getInstance().addObserver(UserLogin.class.getSimpleName(), callback);
        }

        /**
         * Release an observer for this class of notification.
         *
         * @param observer
         */
        public static void removeObserver(Observer observer) {
            // Removes whatever observer is passed, whatever type it was added for.
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }
    }

    /**
     * Notification that the user's session has been reestablished.
     */
    @PublicAPI
    abstract static public class UserSessionReestablished extends Notification {
        // tag-only constructor, not for consumer
        UserSessionReestablished() {
        }

        /**
         * Add an observer for this class of notification.
         *
         * @param callback
         *            The callback to be triggered when this event is fired.
         */
        public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback) {
            // Registers under UserSessionReestablished's simple class name through the shared
            // center instance.
            return NotificationCenter.__private.getInstance().addObserver(UserSessionReestablished.class
                    .getSimpleName(), callback);
        }

        /**
         * Release an observer for this class of notification.
         *
         * @param observer
         */
        public static void removeObserver(Observer observer) {
            // Removes whatever observer is passed, whatever type it was added for.
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }
    }

}
