/*
 * Factory and the one concrete class for social-service notifications. create returns a
 * BalanceUpdateImpl for the BalanceUpdate simple name and null for any other name, which makes
 * Notification.__private.create log an error.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.notification.SocialServiceNotifications.BalanceUpdate;

import org.json.JSONObject;

public final class SocialServiceNotificationImpls {
    // Factory method
    public static Notification create(String name) {
        if (name.equals(SocialServiceNotifications.BalanceUpdate.class.getSimpleName())) {
            return new BalanceUpdateImpl();
        }
        return null;
    }

    public final static class BalanceUpdateImpl extends BalanceUpdate {

        private BalanceUpdateImpl() {
        }

        @Override
        final public String name() {
            return BalanceUpdate.class.getSimpleName();
        }

        @Override
        public final JSONObject toJson() {
            // The balance update carries no data, so its JSON is always an empty object.
            JSONObject jsonObject = new JSONObject();
            // nothing to do
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            // nothing to do
        }
    }
}
