/*
 * Holds login and OAuth credentials plus player identifiers in one process-wide object, loaded
 * from the private session SharedPreferences on first access and written back only by save.
 * Setters change memory only, so new values are lost unless save runs afterwards. OAuthHeader
 * reads the consumer key and secret, the token, the token secret and the verifier from here.
 */
package com.ralnevan.ww.android.network.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStore
{
    private static SessionStore instance = null;

    /**
     * consumerKey, consumerSecret and verifier are neither loaded nor saved, so they hold only
     * what is set during the current process.
     */
    private String  consumerKey       = "";
    private String  consumerSecret    = "";
    private String  oauthToken        = "";
    private String  oauthSecret       = "";
    private String  verifier          = "";
    private String  oauth2Token       = "";
    private String  authToken         = "";
    private String  userId            = "";
    private String  nickname          = "";
    /**
     * Starts null, but getInstance sets it from preferences, defaulting to an empty string when
     * the key is absent.
     */
    private String  cookie;

    private String  facebookId          = "";
    private String  facebookAccessToken = "";
    private String  playGamePlayerId    = "";

    public static SessionStore getInstance(Context context)
    {
        // Only the first call reads preferences; later calls return the cached object and ignore
        // their context argument.
        if (instance == null)
        {
            instance = new SessionStore();

            SharedPreferences prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
            // Missing keys load as empty strings.
            instance.authToken = prefs.getString("auth_token", "");
            instance.cookie = prefs.getString("cookie", "");
            instance.oauthToken = prefs.getString("oauth_token", "");
            instance.oauthSecret = prefs.getString("oauth_secret", "");
            instance.oauth2Token = prefs.getString("oauth2_token", "");
            instance.userId = prefs.getString("user_id", "");
            instance.nickname = prefs.getString("nickname", "");
            
            instance.facebookId = prefs.getString("facebookId", "");
            instance.facebookAccessToken = prefs.getString("facebookAccessToken", "");
            instance.playGamePlayerId = prefs.getString("playGamePlayerId", "");
        }

        return instance;
    }

    public void save(Context context)
    {
        // Writes the same keys getInstance reads; commit runs synchronously on the calling thread
        // and its success result is discarded.
        SharedPreferences.Editor editor = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
        editor.putString("auth_token", authToken);
        editor.putString("cookie", cookie);

        editor.putString("oauth_token", oauthToken);
        editor.putString("oauth_secret", oauthSecret);
        editor.putString("oauth2_token", oauth2Token);

        editor.putString("user_id", userId);
        editor.putString("nickname", nickname);

        editor.putString("facebookId", facebookId);
        editor.putString("facebookAccessToken", facebookAccessToken);
        editor.putString("playGamePlayerId", playGamePlayerId);
        editor.commit();
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthSecret() {
        return oauthSecret;
    }

    public void setOauthSecret(String oauthSecret) {
        this.oauthSecret = oauthSecret;
    }

    public String getOauth2Token() {
        return oauth2Token;
    }

    public void setOauth2Token(String oauth2Token) {
        this.oauth2Token = oauth2Token;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String token) {
        authToken = token;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setCookie(String cookie)
    {
        this.cookie = cookie;
    }

    public String getCookie()
    {
        return cookie;
    }

    public void setFacebookId(String facebookId)
    {
        this.facebookId = facebookId;
    }

    public String getFacebookId()
    {
        return facebookId;
    }

    public void setFacebookAccessToken(String facebookAccessToken)
    {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookAccessToken()
    {
        return facebookAccessToken;
    }

    public void setPlayGamePlayerId(String playGamePlayerId)
    {
        this.playGamePlayerId = playGamePlayerId;
    }

    public String getPlayGamePlayerId()
    {
        return playGamePlayerId;
    }

    public String getVerifier()
    {
        return verifier;
    }
}
