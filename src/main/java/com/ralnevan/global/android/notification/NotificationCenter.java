package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

import java.util.Observer;

/**
 * Singleton implementing the mechanism by which subscription, observation, and communication of notifications by the
 * Ralnevan SDK is implemented.
 */
@PublicAPI
public class NotificationCenter {

    static {
        // Class.forName runs the named class's static initializer. If the class is absent, an
        // error is logged and no backend or bridge is set here.
        loadImplementation();
    }

    static void loadImplementation() {
        try {
            Class.forName("com.ralnevan.global.android.notification.NotificationCenterImpl");
        } catch (ClassNotFoundException e) {
            Logger.error("NotificationCenter", "Not implemented", e);
        }
    }

    public static @PrivateAPI
    class __private {

        @PrivateAPI
        public interface IRalnevanNotificationObserverCallback {
            void onRalnevanNotification(long id, Object json_description);
        }

        private static NotificationCenterService.RalnevanNotificationBridge bridge;

        static {
            // Touching __private alone, for example through getInstance, also triggers the load. A
            // repeated forName does not rerun a static initializer that has already run.
            loadImplementation();
        }

        static void setBridge(NotificationCenterService.RalnevanNotificationBridge bridge) {
            __private.bridge = bridge;
        }

        /**
         * The instance is created on first call, and every static addObserver helper on the
         * notification types goes through it.
         */
        public static NotificationCenter getInstance() {
            if (instance == null) {
                instance = new NotificationCenter();
            }
            return instance;
        }

        /**
         * Delegates to the bridge installed through setBridge.
         */
        public static void addRalnevanObserver(final long id, String name, final IRalnevanNotificationObserverCallback callback) {
            bridge.addRalnevanObserver(id, name, callback);
        }

        public static void removeRalnevanObserver(long id) {
            bridge.removeRalnevanObserver(id);
        }

    }

    /**
     * Observer callback for Ralnevan notifications
     */
    @PublicAPI
    public interface INotificationCenterCallback {
        /**
         * Override to receive the callback event.
         */
        void onNotificationReceived(Notification notification);
    }

    private static NotificationCenter instance;

    private static NotificationCenterService backend;

    /**
     * Package-private, so only code in this package can install the backend.
     */
    static void setBackend(NotificationCenterService backend) {
        NotificationCenter.backend = backend;
    }

    /**
     * Registers an observer for a given notification and returns an {@link Observer} instance you can use to unregister
     * the observer later.
     *
     * @param name
     *            Name of the event that you want to listen to
     * @param callback
     *            Instance of a callback interface implementation that gets called back when the event is fired
     * @return The observer that you can use to unregister
     */
    public Observer addObserver(String name, INotificationCenterCallback callback) {
        // Delegates to the backend installed through setBackend.
        return backend.addObserver(name, callback);
    }

    /**
     * Stop observing on a particular event
     *
     * @see #addObserver
     */
    public void removeObserver(Observer observer) {
        backend.removeObserver(observer);
    }

    public void postNotification(Notification notification) {
        // Delegates to the backend installed through setBackend.
        backend.postNotification(notification);
    }
}
