/*
 * Factory and concrete classes for platform-wide notifications, following the same pattern as the
 * other factories. create returns a new instance for a matching simple class name, or null
 * otherwise. Each instance reports that name and converts itself to and from JSON.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.notification.RalnevanNotifications.RalnevanUIVisible;
import com.ralnevan.global.android.notification.RalnevanNotifications.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for Ralnevan-wide notifications
 */
public final class RalnevanNotificationImpls {
    public static Notification create(String name) {
        if (name.equals(RemoteMessage.class.getSimpleName())) {
            return new RemoteMessageImpl();
        }
        if (name.equals(RalnevanUIVisible.class.getSimpleName())) {
            return new RalnevanUIVisibleImpl();
        }
        return null;
    }

    public final static class RemoteMessageImpl extends RemoteMessage {

        private RemoteMessageImpl() {
        }

        /**
         * Both fields are null until initWithJson sets them.
         */
        private String message;
        private String payload;

        @Override
        public final String getMessage() {
            return message;
        }

        @Override
        public final String getPayload() {
            return payload;
        }

        @Override
        final public String name() {
            return RemoteMessage.class.getSimpleName();
        }

        @Override
        public final JSONObject toJson() {

            JSONObject jsonObject = new JSONObject();
            try {
                // A null message or payload is left out, since org.json removes a key whose value
                // is null.
                jsonObject.put("message", getMessage());
                jsonObject.put("payload", getPayload());
            } catch (JSONException e) {
            }
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            try {
                // message is optional and becomes null when absent. payload is required, so a
                // missing payload throws an exception that is swallowed. payload then keeps its
                // previous value, while message has already been set.
                message = jsonObject.optString("message", null);
                payload = jsonObject.getString("payload");
            } catch (JSONException e) {
            }
        }
    }

    public final static class RalnevanUIVisibleImpl extends RalnevanUIVisible {

        private RalnevanUIVisibleImpl() {
        }

        private boolean visible;

        @Override
        public final boolean getVisible() {
            return visible;
        }

        /**
         * Unlike the other notifications, this one can be filled in directly before it is posted,
         * not only through initWithJson.
         */
        public final void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        final public String name() {
            return RalnevanUIVisible.class.getSimpleName();
        }

        @Override
        public final JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("visible", getVisible());
            } catch (JSONException e) {
            }
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            try {
                // org.json also accepts the strings "true" and "false". A missing or other value
                // leaves visible unchanged, which is false on a fresh instance.
                visible = jsonObject.getBoolean("visible");
            } catch (JSONException e) {
            }
        }
    }

}
