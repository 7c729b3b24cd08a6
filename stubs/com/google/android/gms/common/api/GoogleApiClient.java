// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (Play Games sign-in):
// not connected unless a test sets a signed-in player with setSignedInPlayerId; otherwise connect() fails with
// SERVICE_MISSING. Like the real client, the result reaches the listeners later, on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListener);
        }
    }

    private static String signedInPlayerId;

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private String connectedPlayerId;

    /** For tests: the player that connect() signs in (null, the default: connect() fails). */
    public static void setSignedInPlayerId(String playerId) {
        signedInPlayerId = playerId;
    }

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        final String playerId = signedInPlayerId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playerId != null) {
                    connectedPlayerId = playerId;
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
                }
            }
        });
    }

    public void disconnect() {
        connectedPlayerId = null;
    }

    public boolean isConnected() {
        return connectedPlayerId != null;
    }

    /** The signed-in player's id while connected (read by Games.Players). */
    public String getConnectedPlayerId() {
        return connectedPlayerId;
    }
}
