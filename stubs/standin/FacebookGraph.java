/*
 * Stand-in for the Facebook Graph API's GET /me (graph.facebook.com), which the web screens' getFacebookUser asks
 * for the signed-in user's profile. It knows only the users a caller adds for an access token; any other token
 * is refused as Facebook refuses it (400, OAuthException).
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookGraph implements PlatformServer.Area {

    private final Map<String, String> profiles = new ConcurrentHashMap<String, String>();

    /** The profile JSON (id, email, first_name, last_name, birthday) that /me returns for this access token. */
    public void addUser(String accessToken, String profileJson) {
        profiles.put(accessToken, profileJson);
    }

    @Override
    public boolean answer(PlatformServer.Call call) throws Exception {
        if (!call.method.equals("GET") || !call.path.equals("/me")) {
            return false;
        }
        String profile = profiles.get(String.valueOf(call.query.get("access_token")));
        if (profile == null) {
            call.reply(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
        } else {
            call.reply(200, profile);
        }
        return true;
    }
}
