/*
 * Backend behind NotificationCenter. When NotificationCenter loads this class by name, the static
 * block installs one instance as the center's backend and one bridge instance. Observers are kept
 * per notification name in a map of NotificationObservable. Posting looks up the observable for
 * notification.name() and delivers synchronously on the calling thread. The bridge adds numeric
 * ids on top of this, keeping id-to-Observer entries so callers that hold only a long can
 * unregister.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.social.common.SocialBase;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * Notification backend; {@link NotificationCenter} loads this class by its name.
 */
public class NotificationCenterImpl implements NotificationCenterService {

    /**
     * Private so that only the static block below creates the instance.
     */
    private NotificationCenterImpl() {
    }

    static {
        NotificationCenter.setBackend(new NotificationCenterImpl());
        NotificationCenter.__private.setBridge(new RalnevanNotificationBridgeImpl());
    }

    /**
     * Guarded by this object's monitor. An entry is created on the first addObserver for a name
     * and stays in place after its observers are removed.
     */
    private Map<String, NotificationObservable> observersByName = new HashMap<String, NotificationObservable>();

    static public final class RalnevanNotificationBridgeImpl extends SocialBase.Marker
            implements NotificationCenterService.RalnevanNotificationBridge {
        /**
         * Created lazily on the first addRalnevanObserver and shared by every bridge instance.
         * Keys are the decimal string form of the id.
         */
        private static Map<String, Observer> ralnevanObservers = null;

        @Override
        public final void addRalnevanObserver(final long id, String name,
                final NotificationCenter.__private.IRalnevanNotificationObserverCallback callback) {
            Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver");

            synchronized (RalnevanNotificationBridgeImpl.class) {
                if (ralnevanObservers == null) {
                    ralnevanObservers = new HashMap<String, Observer>();
                }
            }

            // The wrapper forwards each posted Notification to the callback together with the id
            // given here.
            Observer observer = NotificationCenter.__private.getInstance().addObserver(name,
                    new NotificationCenter.INotificationCenterCallback() {

                @Override
                public final void onNotificationReceived(Notification notification) {
                    callback.onRalnevanNotification(id, notification);
                }
            });

            if (observer != null) {
                synchronized (ralnevanObservers) {
                    // Adding the same id twice replaces the map entry. The earlier observer stays
                    // registered with the center but can no longer be removed by id.
                    ralnevanObservers.put(Long.toString(id), observer);
                }
            }

            Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver exit");
        }

        @Override
        public final void removeRalnevanObserver(long id) {
            Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver");
            // Nothing happens if no observer was ever added or if the id is unknown.
            if (ralnevanObservers != null) {
                Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver have observers");
                Observer observer = null;
                synchronized (ralnevanObservers) {
                    observer = ralnevanObservers.remove(Long.toString(id));
                }
                if (observer != null) {
                    Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver found observer");
                    NotificationCenter.__private.getInstance().removeObserver(observer);
                }
            }
            Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver exit");
        }
    }

    @Override
    public final synchronized Observer addObserver(String name, NotificationCenter.INotificationCenterCallback callback) {
        Logger.debug("NotificationCenterImpl", "addObserver: " + name);
        // Each call makes a new NotificationObserver, so registering one callback twice gives two
        // distinct observers and two calls per post.
        if (!observersByName.containsKey(name)) {
            NotificationObservable observable = new NotificationObservable();
            observersByName.put(name, observable);
        }
        NotificationObserver newObserver = new NotificationObserver(callback);
        observersByName.get(name).addObserver(newObserver);
        return newObserver;
    }

    @Override
    public final synchronized void removeObserver(Observer observer) {
        Logger.debug("NotificationCenterImpl", "removeObserver: " + (observer != null ? observer.toString() : "null"));
        // go through the hash map, remove the observer everywhere
        for (NotificationObservable observable : observersByName.values()) {
            // Observable.deleteObserver leaves an observable unchanged when it never held this
            // observer.
            observable.deleteObserver(observer);
        }
    }

    @Override
    public final void postNotification(Notification notification) {
        if (notification == null) {
            Logger.error("NotificationCenterImpl", "postNotification: Null notification posted - ignoring.");
        } else {
            NotificationObservable notificationObservable = null;
            // Only the lookup holds the lock. Delivery happens outside it, so other threads can
            // add or remove observers while callbacks run.
            synchronized (this) {
                if (observersByName.containsKey(notification.name())) {
                    notificationObservable = observersByName.get(notification.name());
                }
            }
            if (notificationObservable != null) {
                notificationObservable.post(notification);
                // Logged after delivery; here toJson is called only to build this message.
                Logger.debug("NotificationCenterImpl", "postNotification: Observable found, posting: " + notification.toJson().toString());
            } else {
                Logger.debug("NotificationCenterImpl", "postNotification: No observable found.");
            }

        }
    }
}
