/*
 * Factory and concrete classes for the authentication notifications. create maps a notification
 * name, which is the simple class name of one of the abstract types in AuthNotifications, to a
 * fresh instance of the matching subclass. It returns null for any other name, so
 * Notification.__private.create can try the next factory. Each subclass reports that same simple
 * name from name(), which is the key NotificationCenterImpl uses to find observers, and converts
 * itself to and from JSON. Only the grade upgrade carries data.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.notification.AuthNotifications.UserGradeUpgrade;
import com.ralnevan.global.android.notification.AuthNotifications.UserLogin;
import com.ralnevan.global.android.notification.AuthNotifications.UserLogout;
import com.ralnevan.global.android.notification.AuthNotifications.UserSessionReestablished;

import org.json.JSONException;
import org.json.JSONObject;

//
// BACKEND
//

@SuppressWarnings("synthetic-access")
public final class AuthNotificationImpls {
    // Factory method
    public static Notification create(String name) {
        // name must not be null, since equals is called on it. Comparing against getSimpleName()
        // keeps the factory keys identical to the names that the addObserver helpers in
        // AuthNotifications register under.
        if (name.equals(UserLogin.class.getSimpleName())) {
            return new UserLoginImpl();
        }
        if (name.equals(UserLogout.class.getSimpleName())) {
            return new UserLogoutImpl();
        }
        if (name.equals(UserGradeUpgrade.class.getSimpleName())) {
            return new UserGradeUpgradeImpl();
        }
        if (name.equals(UserSessionReestablished.class.getSimpleName())) {
            return new UserSessionReestablishedImpl();
        }
        return null;
    }

    public final static class UserLoginImpl extends UserLogin {

        /**
         * Private, so instances of this class come only from create.
         */
        private UserLoginImpl() {
        }

        @Override
        final public String name() {
            return UserLogin.class.getSimpleName();
        }

        /**
         * Login carries no data, so it serialises to an empty object and initWithJson ignores its
         * input.
         */
        @Override
        public final JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            // nothing to do
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            // nothing to do
        }

    }

    public final static class UserLogoutImpl extends UserLogout {

        private UserLogoutImpl() {
        }

        @Override
        final public String name() {
            return UserLogout.class.getSimpleName();
        }

        @Override
        public final JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            // nothing to do
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            // nothing to do
        }
    }

    public final static class UserSessionReestablishedImpl extends UserSessionReestablished {

        private UserSessionReestablishedImpl() {
        }

        @Override
        final public String name() {
            return UserSessionReestablished.class.getSimpleName();
        }

        @Override
        public final JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            // nothing to do
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            // nothing to do
        }
    }

    public final static class UserGradeUpgradeImpl extends UserGradeUpgrade {

        private UserGradeUpgradeImpl() {
        }

        /**
         * These stay null and 0 until initWithJson fills them, since the class has no setters.
         */
        private String previousNickname;
        private int previousGrade;
        private String currentNickname;
        private int currentGrade;

        @Override
        public final String getPreviousNickname() {
            return previousNickname;
        }

        @Override
        public final int getPreviousGrade() {
            return previousGrade;
        }

        @Override
        public final String getCurrentNickname() {
            return currentNickname;
        }

        @Override
        public final int getCurrentGrade() {
            return currentGrade;
        }

        @Override
        final public String name() {
            return UserGradeUpgrade.class.getSimpleName();
        }

        @Override
        public final JSONObject toJson() {

            // The keys match those read by initWithJson, so the output can be fed back in.
            // org.json removes a key whose value is null, so a null nickname is left out of the
            // result.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("previousNickname", getPreviousNickname());
                jsonObject.put("previousGrade", getPreviousGrade());
                jsonObject.put("currentNickname", getCurrentNickname());
                jsonObject.put("currentGrade", getCurrentGrade());
            } catch (JSONException e) {
            }
            return jsonObject;
        }

        @Override
        public final void initWithJson(JSONObject jsonObject) {
            try {
                // Keys are read in order, and a JSONException from a missing or mistyped key
                // silently ends the reads. Fields assigned before it hold the new values and the
                // rest keep their old ones. For example, JSON with only previousNickname and
                // previousGrade updates those two, and on a fresh instance currentNickname stays
                // null and currentGrade stays 0.
                previousNickname = jsonObject.getString("previousNickname");
                previousGrade = jsonObject.getInt("previousGrade");
                currentNickname = jsonObject.getString("currentNickname");
                currentGrade = jsonObject.getInt("currentGrade");
            } catch (JSONException e) {
            }
        }
    }
}
