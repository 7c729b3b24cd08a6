// Stand-in for the Facebook SDK 3.x com.facebook.Session (Facebook log-in): no session opens unless a test
// calls setLoginResult with an access token; otherwise a log-in ends as cancelled by the user. Like the real
// SDK, state changes reach the callbacks later, on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static final class OpenRequest {
        private List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;
    private static String loginAccessToken;

    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private List<String> permissions = new ArrayList<String>();
    private String accessToken;

    /** For tests: the log-ins that follow succeed with this access token (null, the default: the user cancels). */
    public static void setLoginResult(String accessToken) {
        loginAccessToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Builder(activity).build();
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        // This keeps a copy of the requested permissions as though they were granted. No grant
        // step like the real log-in dialog is involved.
        permissions = new ArrayList<String>(request.permissions);
        final String token = loginAccessToken;
        setState(SessionState.OPENING, null);
        if (token != null) {
            accessToken = token;
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
        }
    }

    /** No log-in activity of this stand-in is ever waiting for a result. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions = new ArrayList<String>();
        setState(SessionState.CLOSED, null);
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
