/*
 * Stand-in for the social part of the Ralnevan platform's servers (/1/{appKey}/...): session, oauth/authorize,
 * opensocial people, leaderboards, appdata, ngword and remote_notification. It answers in the shapes that the SDK's
 * parsers read (ww/android/social/*, RalnevanImpl.tryReestablishSession, RemoteNotificationImpl) and keeps what it is
 * sent in memory. Users, guests, leaderboards, other users' scores, ng words and request tokens are put in by the
 * caller. A request without an Authorization header gets 401; "@me" is the user of the request's token (OAuth 1
 * oauth_token or Bearer), a token this server issued at POST session or through signIn().
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialApi implements PlatformServer.Area {

    private static final Map<PlatformServer, SocialApi> APIS = new ConcurrentHashMap<PlatformServer, SocialApi>();
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final PlatformServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();        // token -> user id
    private final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, String[]> guests = new ConcurrentHashMap<String, String[]>();      // gamertag -> password, user id
    private final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();   // request token -> verifier
    private final Map<String, JSONObject> leaderboards = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, Map<String, Double>> scores = new ConcurrentHashMap<String, Map<String, Double>>();
    private final Map<String, Map<String, String>> appdata = new ConcurrentHashMap<String, Map<String, String>>();
    private final Set<String> ngWords = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> cannedReplies = new ConcurrentHashMap<String, String[]>();
    /** Remote notifications sent: {"to": userId, "from": userId, "payload": {...}, "id", "published"}. */
    public final List<JSONObject> notificationsSent = new CopyOnWriteArrayList<JSONObject>();
    /** Per user: the remote-notification setting as last sent, {"enabled": b, "deviceToken": id}. */
    public final Map<String, JSONObject> notificationSettings = new ConcurrentHashMap<String, JSONObject>();

    private SocialApi(PlatformServer server) {
        this.server = server;
    }

    /** The social API of this server (added to it on first use). */
    public static synchronized SocialApi on(PlatformServer server) {
        SocialApi api = APIS.get(server);
        if (api == null) {
            api = new SocialApi(server);
            server.add(api);
            APIS.put(server, api);
        }
        return api;
    }

    /** A user as the server knows it: at least "id"; other OpenSocial fields as the SDK reads them. */
    public void addUser(JSONObject user) throws Exception {
        users.put(user.getString("id"), user);
    }

    /** A guest account that POST session accepts by gamertag and password. */
    public void addGuest(String gamertag, String password, String userId) {
        guests.put(gamertag, new String[] {password, userId});
    }

    /** Opens a session for the user as a login would: a token (from PlatformServer.issueToken) whose "@me" is the user. */
    public String signIn(String userId) {
        String token = server.issueToken();
        sessions.put(token, userId);
        return token;
    }

    /** A request token that oauth/authorize will authorize; returns its verifier. */
    public String addRequestToken(String token) {
        String verifier = UUID.randomUUID().toString();
        requestTokens.put(token, verifier);
        return verifier;
    }

    /** A leaderboard: at least "id"; "allowLowerScore", "reverse", "scorePrecision" are honoured. */
    public void addLeaderboard(JSONObject leaderboard) throws Exception {
        leaderboards.put(leaderboard.getString("id"), leaderboard);
        scores.putIfAbsent(leaderboard.getString("id"), new ConcurrentHashMap<String, Double>());
    }

    public void setScore(String leaderboardId, String userId, double value) {
        scores.get(leaderboardId).put(userId, value);
    }

    public Double score(String leaderboardId, String userId) {
        return scores.get(leaderboardId).get(userId);
    }

    public void addNgWord(String word) {
        ngWords.add(word);
    }

    /** The app data the server holds for the user (an empty map if none). */
    public Map<String, String> appdata(String userId) {
        return appdata.computeIfAbsent(userId, k -> new ConcurrentHashMap<String, String>());
    }

    /** The next request to this path (as in Call.path) gets this reply instead, once. */
    public void replyOnce(String path, int status, String body) {
        cannedReplies.put(path, new String[] {String.valueOf(status), body});
    }

    @Override
    public boolean answer(PlatformServer.Call call) throws Exception {
        String path = call.path;
        if (!path.equals("session") && !path.equals("oauth/authorize") && !path.startsWith("opensocial/")) {
            return false;
        }
        String[] canned = cannedReplies.remove(path);
        if (canned != null) {
            call.reply(Integer.parseInt(canned[0]), canned[1]);
            return true;
        }
        if (call.authorization == null) {
            return error(call, 401, "no Authorization header");
        }
        if (path.equals("session") && call.method.equals("POST")) {
            return session(call);
        }
        String me = userOf(call.authorization);
        String[] p = path.split("/");
        if (path.equals("opensocial/ngword") && call.method.equals("GET")) {
            String text = call.query.getOrDefault("data", "");
            boolean valid = true;
            for (String word : ngWords) {
                valid &= !text.toLowerCase().contains(word.toLowerCase());
            }
            return ok(call, new JSONObject().put("valid", valid));
        }
        if (me == null) {
            return error(call, 401, "no session");
        }
        if (path.equals("oauth/authorize") && call.method.equals("POST")) {
            String verifier = requestTokens.remove(call.query.getOrDefault("oauth_token", ""));
            return (verifier == null) ? ok(call, new JSONObject().put("success", false).put("error", 401).put("error_msg", "unknown request token"))
                                      : ok(call, new JSONObject().put("success", true).put("oauth_verifier", verifier));
        }
        if (path.startsWith("opensocial/people/") && p.length == 4 && p[3].equals("@self") && call.method.equals("GET")) {
            if (p[2].equals("@me")) {
                return users.containsKey(me) ? ok(call, new JSONObject().put("entry", users.get(me))) : error(call, 404, "no such user");
            }
            JSONArray found = new JSONArray();
            for (String id : p[2].split(",")) {
                if (users.containsKey(id)) {
                    found.put(users.get(id));
                }
            }
            return (found.length() == 0) ? error(call, 404, "no such user") : ok(call, new JSONObject().put("entry", found));
        }
        if (path.startsWith("opensocial/leaderboards/@app")) {
            return leaderboards(call, me, Arrays.copyOfRange(p, 3, p.length));
        }
        if (path.equals("opensocial/appdata/@me/@self/@app")) {
            return appdata(call, me);
        }
        if (path.startsWith("opensocial/remote_notification")) {
            return remoteNotification(call, me, Arrays.copyOfRange(p, 2, p.length));
        }
        return false;
    }

    private boolean session(PlatformServer.Call call) throws Exception {
        JSONObject params = new JSONObject();
        String body = call.body.trim();
        if (body.startsWith("{")) {
            params = new JSONObject(body);
        } else if (body.length() > 0) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        for (Map.Entry<String, String> q : call.query.entrySet()) {
            params.put(q.getKey(), q.getValue());
        }
        String userId = null;
        String[] guest = guests.get(params.optString("gamertag"));
        if (guest != null && guest[0].equals(params.optString("password"))) {
            userId = guest[1];
        } else if (params.optString("auth_token").length() > 0 && server.issuedTokens.contains(params.optString("auth_token"))) {
            userId = sessions.get(params.optString("auth_token"));
        }
        if (userId == null) {
            return error(call, 401, "invalid credentials");
        }
        return ok(call, new JSONObject().put("success", true).put("user_id", userId)
                .put("auth_token", signIn(userId)).put("oauth_token", signIn(userId))
                .put("oauth_secret", UUID.randomUUID().toString()).put("oauth2_token", signIn(userId)));
    }

    /** p: what follows "@app": [] | [ids] | [id, "@me", "@all"] | [id, userId|"@me", "@self"]. */
    private boolean leaderboards(PlatformServer.Call call, String me, String[] p) throws Exception {
        if (p.length == 0 && call.method.equals("GET")) {
            return ok(call, new JSONObject().put("entry", new JSONArray(new ArrayList<Object>(leaderboards.values()))));
        }
        if (p.length == 1 && call.method.equals("GET")) {
            JSONArray found = new JSONArray();
            for (String id : p[0].split(",")) {
                if (leaderboards.containsKey(id)) {
                    found.put(leaderboards.get(id));
                }
            }
            return (found.length() == 0) ? error(call, 404, "no such leaderboard")
                 : ok(call, new JSONObject().put("entry", p[0].contains(",") ? found : found.get(0)));
        }
        JSONObject board = leaderboards.get(p[0]);
        if (board == null || p.length != 3) {
            return error(call, 404, "no such leaderboard");
        }
        Map<String, Double> board_scores = scores.get(p[0]);
        String userId = p[1].equals("@me") ? me : p[1];
        if (p[2].equals("@all") && call.method.equals("GET")) {
            List<JSONObject> ranked = ranked(board, board_scores);
            int start = Math.max(1, Integer.parseInt(call.query.getOrDefault("startIndex", "1")));
            int count = Integer.parseInt(call.query.getOrDefault("count", String.valueOf(ranked.size())));
            JSONArray page = new JSONArray();
            for (int i = start - 1; i < ranked.size() && page.length() < count; i++) {
                page.put(ranked.get(i));
            }
            return ok(call, new JSONObject().put("startIndex", start).put("itemsPerPage", page.length())
                    .put("totalResults", ranked.size()).put("entry", page));
        }
        if (!p[2].equals("@self")) {
            return false;
        }
        if (call.method.equals("PUT") || call.method.equals("POST")) {
            if (!p[1].equals("@me")) {
                return error(call, 403, "only the user's own score");
            }
            double value = new JSONObject(call.body).getDouble("value");
            Double old = board_scores.get(me);
            boolean lowerIsBetter = board.optBoolean("reverse");
            if (old == null || board.optBoolean("allowLowerScore") || (lowerIsBetter ? value < old : value > old)) {
                board_scores.put(me, value);
            }
        } else if (call.method.equals("DELETE")) {
            if (!p[1].equals("@me") || board_scores.remove(me) == null) {
                return error(call, 404, "no score");
            }
            return ok(call, new JSONObject().put("success", true));
        } else if (!call.method.equals("GET")) {
            return false;
        }
        for (JSONObject score : ranked(board, board_scores)) {
            if (score.getString("userId").equals(userId)) {
                return ok(call, new JSONObject().put("entry", score));
            }
        }
        return error(call, 404, "no score");
    }

    private static List<JSONObject> ranked(JSONObject board, Map<String, Double> boardScores) throws Exception {
        List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(boardScores.entrySet());
        final int sign = board.optBoolean("reverse") ? 1 : -1;
        entries.sort((a, b) -> sign * Double.compare(a.getValue(), b.getValue()));
        List<JSONObject> ranked = new ArrayList<JSONObject>();
        for (Map.Entry<String, Double> e : entries) {
            ranked.add(new JSONObject().put("uid", board.getString("id") + ":" + e.getKey()).put("userId", e.getKey())
                    .put("value", e.getValue()).put("rank", ranked.size() + 1)
                    .put("displayValue", String.format(java.util.Locale.US, "%." + board.optInt("scorePrecision") + "f", e.getValue())));
        }
        return ranked;
    }

    private boolean appdata(PlatformServer.Call call, String me) throws Exception {
        Map<String, String> data = appdata(me);
        String fields = call.query.get("fields");
        List<String> keys = (fields == null) ? new ArrayList<String>(data.keySet()) : Arrays.asList(fields.split(","));
        if (call.method.equals("POST") || call.method.equals("PUT")) {
            JSONObject sent = new JSONObject(call.body);
            for (Iterator<String> it = sent.keys(); it.hasNext();) {
                String key = it.next();
                data.put(key, sent.getString(key));
            }
        } else if (call.method.equals("DELETE")) {
            data.keySet().removeAll(keys);
            return ok(call, new JSONObject().put("success", true));
        } else if (!call.method.equals("GET")) {
            return false;
        }
        JSONObject values = new JSONObject();
        for (String key : keys) {
            if (data.containsKey(key)) {
                values.put(key, data.get(key));
            }
        }
        return ok(call, new JSONObject().put("entry", new JSONObject().put(me, values)));
    }

    /** p: what follows "remote_notification": ["@app", userId] to send; ["@me", "@self", "@app"] for the setting. */
    private boolean remoteNotification(PlatformServer.Call call, String me, String[] p) throws Exception {
        if (p.length == 2 && p[0].equals("@app") && call.method.equals("POST")) {
            if (!users.containsKey(p[1])) {
                return error(call, 404, "no such user");
            }
            JSONObject sent = new JSONObject().put("id", UUID.randomUUID().toString()).put("to", p[1]).put("from", me)
                    .put("payload", new JSONObject(call.body).getJSONObject("payload"))
                    .put("published", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new java.util.Date()));
            notificationsSent.add(sent);
            return ok(call, new JSONObject().put("entry", sent));
        }
        if (p.length == 3 && String.join("/", p).equals("@me/@self/@app")) {
            if (call.method.equals("PUT") || call.method.equals("POST")) {
                notificationSettings.put(me, new JSONObject(call.body));
            } else if (!call.method.equals("GET")) {
                return false;
            }
            JSONObject setting = notificationSettings.get(me);
            return ok(call, new JSONObject().put("entry", new JSONObject().put("enabled", setting != null && setting.optBoolean("enabled"))));
        }
        return false;
    }

    private String userOf(String authorization) {
        Matcher m = OAUTH_TOKEN.matcher(authorization);
        String token = m.find() ? decode(m.group(1)) : authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        return server.issuedTokens.contains(token) ? sessions.get(token) : null;
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static boolean ok(PlatformServer.Call call, JSONObject json) throws Exception {
        call.reply(200, json.toString());
        return true;
    }

    private static boolean error(PlatformServer.Call call, int status, String message) throws Exception {
        call.reply(status, new JSONObject().put("success", false).put("error", status).put("error_msg", message).toString());
        return true;
    }
}
