// Stand-in for Google Play Games services (com.google.android.gms.games.Games): the API, its scope and the player id.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();

    public static final class Players {
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            return apiClient.getConnectedPlayerId();
        }
    }
}
