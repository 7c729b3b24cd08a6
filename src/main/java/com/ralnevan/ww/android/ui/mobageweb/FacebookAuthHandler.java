/*
 * Signs a user in and out of Facebook for the web dialog and reports each outcome through an
 * NgCoreActions.ResultCallback as a status string plus a JSON body. loginWithFacebook first tries
 * the Facebook SDK session. It reuses an open session whose permissions already cover the
 * requested scope; otherwise it opens a fresh session and lets SessionCallback follow its state.
 * If the SDK classes are missing at run time, it starts the installed Facebook app's ProxyAuth
 * activity directly instead. Both routes end in fetchFacebookProfile, which queries the Graph API
 * for the user and responds with a profile object. Activity results reach these paths through the
 * listener that loginWithFacebook registers with RalnevanWebManager.setResultListener.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.BackgroundHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthHandler {

    /**
     * Just clear Facebook information from SDK
     */
    static void logoutFacebook(NgCoreActions.ResultCallback callback) {
        // The whole body sits in a try that catches NoClassDefFoundError. An app built without the
        // Facebook SDK therefore gets a 404 response instead of a crash when Session is first
        // touched.
        try {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
                // 200 with an empty object means the token was cleared; with no active session the
                // caller gets 401 instead.
                callback.respond("200", new JSONObject());
            } else {
                JSONObject error = new JSONObject();
                try {
                    error.put("error", "No Authorized by user");
                    callback.respond("401", error);
                } catch (JSONException e) {
                    callback.fail(e);
                }
            }
            // Reached only when Session resolved, whichever of the two statuses was sent.
            Logger.info(LOG_TAG, "Facebook class load is success");
        } catch (NoClassDefFoundError e) {
            Logger.info(LOG_TAG, "Facebook class load is not success", e);
            JSONObject error = new JSONObject();
            try {
                error.put("error", "Facebook SDK is not bundled");
                callback.respond("404", error);
            } catch (JSONException e1) {
                callback.fail(e1);
            }
        }
    }

    /**
     * Login with Facebook account.
     * 
     * @throws PackageManager.NameNotFoundException for Application information
     * @throws JSONException for sending json parse errors
     */
    final void loginWithFacebook(final Activity activity, final HashMap<String, String> params, final NgCoreActions.ResultCallback callback) throws PackageManager.NameNotFoundException,
            JSONException {
        try {
            // A missing or empty scope leaves an empty array, so the scope check cannot force a
            // new login. A value such as "email,user_likes" splits into two entries, with no
            // trimming of spaces.
            String scopeString = params.get("scope");
            String[] scope = new String[0];
            if (scopeString != null && scopeString.length() > 0) {
                scope = scopeString.split(",");
            }
            // Forwards any activity result to the session that is active when the result arrives.
            // The SDK login started by openForRead or openActiveSession below reports back this
            // way.
            RalnevanWebManager.setResultListener(new RalnevanWebManager.ActivityResultListener() {
                @Override
                public final void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
                }
            });

            // Copies the old session's granted permissions before it may be closed, so the new
            // request asks for them again along with any new scope entries.
            Session session = Session.getActiveSession();
            List<String> perms = new ArrayList<String>();
            if (session != null) {
                List<String> permissions = session.getPermissions();
                if (permissions != null) {
                    for (int idx = 0; idx < permissions.size(); idx++) {
                        perms.add(permissions.get(idx));
                    }
                }
            }

            // The session is reused only when it is open and holds every scope entry; with an
            // empty scope any open session qualifies. For example, holding [email] and asking for
            // "email,user_likes" sets loginNeeded at the second entry and falls through to a new
            // login.
            boolean loginNeeded = false;
            if (session != null && session.isOpened()) {
                for (int idx = 0; idx < scope.length; idx++) {
                    if (session.getPermissions().contains(scope[idx])) {
                        continue;
                    } else {
                        loginNeeded = true;
                        break;
                    }
                }
                if (!loginNeeded) {
                    fetchFacebookProfile(session.getAccessToken(), callback);
                    Logger.info(LOG_TAG, "Re-using existing Facebook session");
                    return;
                }
            }
            // Any old session, open or not, is closed and its token cleared before a new one
            // replaces it as the active session.
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
            session = new Session.Builder(activity.getApplicationContext()).build();
            Session.setActiveSession(session);
            Session.OpenRequest request = new Session.OpenRequest(activity);
            // Merges the scope into the copied permissions and skips duplicates: old [email] plus
            // scope "email,user_likes" makes the request ask for [email, user_likes].
            for (int idx = 0; idx < scope.length; idx++) {
                if (!perms.contains(scope[idx])) {
                    Logger.debug(LOG_TAG, "scope: " + scope[idx]);
                    perms.add(scope[idx]);
                }
            }
            // With no permissions at all, openActiveSession is used with the login UI allowed
            // instead of openForRead. Both report through a new SessionCallback that wraps the
            // same caller callback.
            if (perms.size() > 0) {
                request.setPermissions(perms);
                request.setCallback(new SessionCallback(callback));
                session.openForRead(request);
            } else {
                Session.openActiveSession(activity, true, new SessionCallback(callback));
            }
            Logger.info(LOG_TAG, "Facebook class load is success");
        } catch (NoClassDefFoundError e) {
            // The fallback when the SDK classes are missing. It reads the app id from the manifest
            // meta-data entry com.facebook.sdk.ApplicationId and passes it, with the optional
            // scope, to the Facebook app's ProxyAuth activity.
            Logger.info(LOG_TAG, "Facebook class load is not success", e);
            JSONObject error = new JSONObject();
            // A NameNotFoundException from this lookup, or a JSONException from error.put below,
            // leaves the method as its throws clause declares.
            ApplicationInfo ai =
                    activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String client_id = ai.metaData.getString("com.facebook.sdk.ApplicationId");
            Logger.debug(LOG_TAG, "Client id : " + client_id);
            Intent intent = new Intent();
            intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
            intent.putExtra("client_id", client_id);
            intent.putExtra("requestToken", "fb_native_sso");
            String scopeString = params.get("scope");
            if (scopeString != null && scopeString.length() > 0) {
                intent.putExtra("scope", scopeString);
            }
            // When NgCoreActions.isIntentResolvable rejects the intent, the caller gets 404 with a
            // not-installed message and nothing is started.
            if (!NgCoreActions.isIntentResolvable(intent)) {
                error.put("error", "Facebook App is not installed");
                callback.respond("404", error);
            } else {
                RalnevanWebManager.setResultListener(new RalnevanWebManager.ActivityResultListener() {
                    @Override
                    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
                        // Results with any other request code are ignored; 1234 matches the
                        // startActivityForResult call below.
                        if (requestCode == 1234) {
                            Logger.debug(LOG_TAG, "requestCode : " + requestCode);
                            Logger.debug(LOG_TAG, "resultCode : " + resultCode);
                            JSONObject error = new JSONObject();
                            // A result with no intent is answered with 401 rather than treated as
                            // a failure.
                            if (intent == null) {
                                try {
                                    error.put("error", "Press buck button");
                                    callback.respond("401", error);
                                } catch (JSONException e) {
                                    callback.fail(e);
                                }
                                return;
                            }
                            Bundle extra = intent.getExtras();
                            if (extra == null) {
                                callback.fail(new Exception("Extras is null"));
                            } else {
                                Iterator<String> keyIt = extra.keySet().iterator();
                                while (keyIt.hasNext()) {
                                    String key = keyIt.next();
                                    String value = extra.getString(key);
                                    // the access token is not written to the log
                                    Logger.debug(LOG_TAG, key + " : " + ("access_token".equals(key) ? "***" : value));
                                }
                                // An access_token extra wins over error_code. Only an error_code
                                // equal to the string "200" counts as the user declining and
                                // yields 401; any other code, or neither key, is a plain failure.
                                if (extra.containsKey("access_token")) {
                                    String accessToken = extra.getString("access_token");
                                    fetchFacebookProfile(accessToken, callback);
                                } else if (extra.containsKey("error_code")) {
                                    if ("200".equals(extra.get("error_code"))) {
                                        try {
                                            error.put("error", "No Authorized by user");
                                            callback.respond("401", error);
                                        } catch (JSONException e) {
                                            callback.fail(e);
                                        }
                                    } else {
                                        callback.fail(new Exception("Not user_denied"));
                                    }
                                } else {
                                    callback.fail(new Exception("No access token"));
                                }
                            }
                        }
                    }
                });
                // The listener is registered above, before launching, so the result has a handler
                // when it comes back.
                activity.startActivityForResult(intent, 1234);
            }
        }
    }

    /**
     * Get Facebook profile
     */
    final void fetchFacebookProfile(final String accessToken, final NgCoreActions.ResultCallback callback) {
        // Builds a Graph API GET for /me with the token URL-encoded into the query and runs it on
        // BackgroundHttpClient. The callback is answered later from the listener, not from this
        // method.
        BackgroundHttpClient client = new BackgroundHttpClient();
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        try {
            request.setPath("https://graph.facebook.com/me?format=json&access_token=" + URLEncoder.encode(accessToken, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            callback.fail(e);
            return;
        }
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public final void onFailure(Throwable e, String response) {
                callback.fail(new Exception(e));
            }

            @Override
            public final void onSuccess(String response) {
                try {
                    Logger.debug(LOG_TAG, "Facebook response data: " + response);
                    // A body that is not a JSON object, or one without an id, raises JSONException
                    // and becomes a fail.
                    final JSONObject fbResult = new JSONObject(response);

                    JSONObject params = new JSONObject();
                    params.put("accessToken", accessToken);
                    params.put("facebookId", fbResult.get("id"));
                    // Optional fields default to an empty string, so a successful response always
                    // carries all seven keys.
                    params.put("emailAddress", fbResult.has("email") ? fbResult.get("email") : "");
                    // photo is built from the id as the Graph picture URL rather than taken from
                    // the response.
                    params.put("photo", "https://graph.facebook.com/" + fbResult.get("id") + "/picture");

                    params.put("birthday", fbResult.has("birthday") ? fbResult.get("birthday") : "");
                    params.put("firstName", fbResult.has("first_name") ? fbResult.get("first_name") : "");
                    params.put("lastName", fbResult.has("last_name") ? fbResult.get("last_name") : "");

                    callback.respond("200", params);
                } catch (JSONException e) {
                    callback.fail(new Exception(e));
                }
            }
        };
        client.execute(request, listener);
    }

    /**
     * Facebook session callback
     */
    private final class SessionCallback implements Session.StatusCallback {
        private NgCoreActions.ResultCallback callback;

        public SessionCallback(NgCoreActions.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void call(Session session, SessionState state, Exception exception) {
            Logger.debug(LOG_TAG, "Session : " + session + ", State: " + state, exception);
            if (SessionState.OPENING == state) {
                // still opening; wait for the next state
            } else if (SessionState.CLOSED_LOGIN_FAILED == state) {
                // A user cancel in the SDK login arrives as FacebookOperationCanceledException and
                // maps to 401, like the other refusal paths. Any other exception is passed on as a
                // failure.
                if (exception instanceof FacebookOperationCanceledException) {
                    Logger.info(LOG_TAG, "Fail getting Facebook session.", exception);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("error", "No Authorized by user");
                        callback.respond("401", error);
                    } catch (JSONException e) {
                        callback.fail(e);
                    }
                } else {
                    callback.fail(exception);
                }
                // Detaching the callback stops later state changes of this session from answering
                // the same caller again.
                session.removeCallback(this);
            } else {
                // Every other state either starts a profile fetch when the session is open or
                // answers 401. In both cases the callback is then removed, so further changes of
                // this session no longer reach the caller.
                if (session.isOpened()) {
                    String accessToken = session.getAccessToken();
                    fetchFacebookProfile(accessToken, callback);
                } else {
                    Logger.info(LOG_TAG, "Fail Facebook session is not opend", exception);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("error", "No Authorized by user");
                        callback.respond("401", error);
                        session.removeCallback(this);
                    } catch (JSONException e) {
                        callback.fail(e);
                    }
                }
                session.removeCallback(this);
            }
        }
    }

    static final String LOG_TAG = FacebookAuthHandler.class.getSimpleName();
}
