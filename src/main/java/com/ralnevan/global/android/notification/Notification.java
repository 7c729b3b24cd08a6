package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.social.common.SocialBase;
import com.ralnevan.global.android.util.Logger;

import org.json.JSONObject;

/**
 * Abstract base class for all notification messages sent by the Ralnevan system or the Ralnevan SDKs.
 */
@PublicAPI
abstract public class Notification {

    /**
     * Log tag for notifications.
     */
    public static final String TAG = "Notification";

    // for internal use
    public @PrivateAPI
    static class __private extends SocialBase.Marker {

        // factory method
        public static Notification create(String name) {
            // Factories are tried in this order: auth, then platform, then social service. The
            // first non-null result wins, so a name shared by two families resolves to the earlier
            // one.
            Notification notification = null;
            notification = AuthNotificationImpls.create(name);
            if (notification == null) {
                notification = RalnevanNotificationImpls.create(name);
            }
            if (notification == null) {
                notification = SocialServiceNotificationImpls.create(name);
            }

            if (notification == null) {
                // An unknown name is only logged, so callers must handle the null result.
                Logger.error("Notification", "Notification " + name + "could not be found - returning null");
            }

            return notification;
        }
    }

    /**
     * @return The identifier for this {@link Notification} instance type.
     */
    abstract public String name();

    /**
     * Is expected to read back the keys that toJson writes.
     */
    abstract public void initWithJson(JSONObject json);

    abstract public JSONObject toJson();

}
