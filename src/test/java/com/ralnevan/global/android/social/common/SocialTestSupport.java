package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.ww.android.network.util.SessionStore;

import org.json.JSONObject;

import standin.SocialApi;

/** The social part of the platform stand-in for tests, with two users, and a login as the login page leaves it. */
public final class SocialTestSupport {

	/**
	 * Builds a new SocialApi on the shared test server with two users: u1 with a grade, and u2
	 * with the app and an about-me text. JSONObject.put throws a checked JSONException, which is
	 * rethrown unchecked so callers need no throws clause.
	 */
	public static SocialApi api() {
		SocialApi api = SocialApi.on(TestGame.server());
		try {
			api.addUser(new JSONObject().put("id", "u1").put("displayName", "Ann").put("nickname", "ann").put("grade", 2));
			api.addUser(new JSONObject().put("id", "u2").put("displayName", "Bob").put("nickname", "bob").put("hasApp", true).put("aboutMe", "Dead men tell no tales"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return api;
	}

	/** What saveAuthCredential leaves after a login: the session's tokens (issued by the stand-in) and the user id. */
	public static void login(String userId) {
		// Calling api() here adds u1 and u2 again on every login. The one token fills every token
		// field, and the secret is built from it: token t gives secret-t.
		String token = api().signIn(userId);
		SessionStore store = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext());
		store.setAuthToken(token);
		store.setOauthToken(token);
		store.setOauthSecret("secret-" + token);
		store.setOauth2Token(token);
		store.setUserId(userId);
	}

	public static void logout() {
		SessionStore store = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext());
		// Every field that login sets is reset to an empty string, not to null.
		store.setAuthToken("");
		store.setOauthToken("");
		store.setOauthSecret("");
		store.setOauth2Token("");
		store.setUserId("");
	}
}
