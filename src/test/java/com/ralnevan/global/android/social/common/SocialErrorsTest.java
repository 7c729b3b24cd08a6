/*
 * Drives the social jobs (Profanity, People, Auth, Leaderboard, Appdata, RemoteNotification) into
 * their error paths and checks the error code on each native callback. start logs user u1 in
 * before each test, and each test then breaks one thing: the arguments, the session, an unknown
 * request token, records the server lacks, or a reply swapped through replyOnce for one the SDK
 * cannot read. assertError waits for the named callback and checks its status, its error code and
 * that no result value came with the error.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnevan.android.ndk.interop.AppdataProxies;
import com.ralnevan.android.ndk.interop.AuthProxies;
import com.ralnevan.android.ndk.interop.GameLeaderboardProxies;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.PeopleProxies;
import com.ralnevan.android.ndk.interop.ProfanityProxies;
import com.ralnevan.android.ndk.interop.RemoteNotificationProxies;
import com.ralnevan.android.ndk.interop.ShadowAppdataProxies;
import com.ralnevan.android.ndk.interop.ShadowAuthProxies;
import com.ralnevan.android.ndk.interop.ShadowGameLeaderboardProxies;
import com.ralnevan.android.ndk.interop.ShadowPeopleProxies;
import com.ralnevan.android.ndk.interop.ShadowProfanityProxies;
import com.ralnevan.android.ndk.interop.ShadowRemoteNotificationProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.testing.SdkTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.SocialApi;

/** The error paths of the social jobs: arguments, no login, the server's 401 and 404, and replies the SDK cannot read. */
@RunWith(SdkTestRunner.class)
@Config(shadows = {ShadowAuthProxies.class, ShadowPeopleProxies.class, ShadowGameLeaderboardProxies.class,
		ShadowAppdataProxies.class, ShadowProfanityProxies.class, ShadowRemoteNotificationProxies.class})
public class SocialErrorsTest {

	// Filled with two users by start; the tests use it to add leaderboards and to queue one-off
	// replies.
	private SocialApi api;

	@Before
	public void start() {
		TestGame.launch();
		api = SocialTestSupport.api();
		// Stores tokens the server issued for u1, so requests are authorized unless a test calls
		// logout.
		SocialTestSupport.login("u1");
	}

	/** Waits for the native callback and checks that it carries an error with this code (and no value). */
	private static void assertError(String callback, ErrorMap expected) {
		Object[] args = NativeSide.await(callback);
		assertEquals(callback, SimpleAPIStatus.error, args[2]);
		// The message includes the error that came back, so a wrong code shows what arrived
		// instead.
		assertEquals(callback + ": " + args[3], expected.getCode(), ((Error) args[3]).getCode());
		// Only a non-Boolean fourth argument must be null; a Boolean there, as the profanity and
		// notification-setting callbacks carry, is accepted even with an error.
		if (args.length > 4 && !(args[4] instanceof Boolean)) {
			assertNull(callback, args[4]);
		}
	}

	@Test
	public void missingOrEmptyArgumentsAreRefused() {
		// Empty text is the only case reported as a missing argument; the empty, null or
		// mismatched arguments below are invalid arguments.
		Profanity.checkProfanity("", new ProfanityProxies.checkProfanityCallback_Proxy(1, 2));
		assertError("checkProfanityCallback", ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT);
		People.getUsers(new ArrayList<String>(), new PeopleProxies.getUsersForIdsCallback_Proxy(1, 2));
		assertError("getUsersForIdsCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		Auth.authorizeToken(null, new AuthProxies.authorizeTokenCallback_Proxy(1, 2));
		assertError("authorizeTokenCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		Leaderboard.getLeaderboard("", new GameLeaderboardProxies.getLeaderboardForIdCallback_Proxy(1, 2));
		assertError("getLeaderboardForIdCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		Leaderboard.getLeaderboards(null, new GameLeaderboardProxies.getLeaderboardsForIdsCallback_Proxy(1, 2));
		assertError("getLeaderboardsForIdsCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		Leaderboard.getScore(new GameLeaderboard(), null, new GameLeaderboardProxies.getScoreForLeaderboardCallback_Proxy(1, 2));
		assertError("getScoreForLeaderboardCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		// Two keys with one value: keys and values must pair up one to one.
		Appdata.updateEntries(Arrays.asList("a", "b"), Arrays.asList("1"), new AppdataProxies.updateEntriesCallback_Proxy(1, 2));
		assertError("updateEntriesCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		Appdata.deleteEntries(null, new AppdataProxies.deleteEntriesForKeysCallback_Proxy(1, 2));
		assertError("deleteEntriesForKeysCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
		// A null recipient for the notification.
		RemoteNotification.send(null, new RemoteNotificationPayload(), new RemoteNotificationProxies.sendToUserCallback_Proxy(1, 2));
		assertError("sendToUserCallback", ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
	}

	@Test
	public void withoutLoginTheServersRefusalIsUnauthorized() {
		// Every token and the user id are emptied, so each of the four calls below is refused as
		// UNAUTHORIZED.
		SocialTestSupport.logout();
		Appdata.getEntries(Arrays.asList("level"), new AppdataProxies.getEntriesForKeysCallback_Proxy(1, 2));
		assertError("getEntriesForKeysCallback", ErrorMap.UNAUTHORIZED);
		Appdata.updateEntries(Arrays.asList("level"), Arrays.asList("1"), new AppdataProxies.updateEntriesCallback_Proxy(1, 2));
		assertError("updateEntriesCallback", ErrorMap.UNAUTHORIZED);
		People.getCurrentUser(new PeopleProxies.getCurrentUserCallback_Proxy(1, 2));
		assertError("getCurrentUserCallback", ErrorMap.UNAUTHORIZED);
		RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotificationProxies.getRemoteNotificationsEnabledCallback_Proxy(1, 2));
		assertError("getRemoteNotificationsEnabledCallback", ErrorMap.UNAUTHORIZED);
	}

	@Test
	public void anUnknownRequestTokenIsUnauthorized() {
		// A token that was never registered through addRequestToken.
		Auth.authorizeToken("never-issued", new AuthProxies.authorizeTokenCallback_Proxy(1, 2));
		assertError("authorizeTokenCallback", ErrorMap.UNAUTHORIZED);
	}

	@Test
	public void whatTheServerDoesNotHaveIsRecordNotFound() throws Exception {
		People.getUser("nobody", new PeopleProxies.getUserForIdCallback_Proxy(1, 2));
		assertError("getUserForIdCallback", ErrorMap.RECORD_NOT_FOUND);
		Leaderboard.getLeaderboard("no-such-board", new GameLeaderboardProxies.getLeaderboardForIdCallback_Proxy(1, 2));
		assertError("getLeaderboardForIdCallback", ErrorMap.RECORD_NOT_FOUND);
		// The board exists, but u1 has no score on it, so deleting the user's score finds nothing.
		api.addLeaderboard(new JSONObject().put("id", "empty").put("defaultScore", 0));
		Leaderboard.deleteCurrentUserScore(new GameLeaderboard(new JSONObject().put("id", "empty")),
				new GameLeaderboardProxies.deleteCurrentUserScoreForLeaderboardCallback_Proxy(1, 2));
		assertError("deleteCurrentUserScoreForLeaderboardCallback", ErrorMap.RECORD_NOT_FOUND);
		// The next request to this path gets HTTP 200 with an error 404 in the body, which must
		// also become RECORD_NOT_FOUND.
		api.replyOnce("opensocial/ngword", 200, "{\"error\":404,\"error_msg\":\"No word list\"}");
		Profanity.checkProfanity("Ahoy", new ProfanityProxies.checkProfanityCallback_Proxy(1, 2));
		assertError("checkProfanityCallback", ErrorMap.RECORD_NOT_FOUND);
	}

	@Test
	public void unreadableRepliesEndInAnError() {
		// HTML where JSON is expected ends in UNKNOWN_ERROR.
		api.replyOnce("opensocial/ngword", 200, "<html>Service Unavailable</html>");
		Profanity.checkProfanity("Ahoy", new ProfanityProxies.checkProfanityCallback_Proxy(1, 2));
		assertError("checkProfanityCallback", ErrorMap.UNKNOWN_ERROR);
		// Readable JSON with an empty entry list ends in SERVER_UNEXPECTED_RESPONSE, and so does
		// an empty object for the notification setting.
		api.replyOnce("opensocial/people/@me/@self", 200, "{\"entry\":[]}");
		People.getCurrentUser(new PeopleProxies.getCurrentUserCallback_Proxy(1, 2));
		assertError("getCurrentUserCallback", ErrorMap.SERVER_UNEXPECTED_RESPONSE);
		api.replyOnce("opensocial/remote_notification/@me/@self/@app", 200, "{}");
		RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotificationProxies.getRemoteNotificationsEnabledCallback_Proxy(1, 2));
		assertError("getRemoteNotificationsEnabledCallback", ErrorMap.SERVER_UNEXPECTED_RESPONSE);
		// A JSON array for appdata is reported as INVALID_DATA instead of
		// SERVER_UNEXPECTED_RESPONSE.
		api.replyOnce("opensocial/appdata/@me/@self/@app", 200, "[]");
		Appdata.getEntries(Arrays.asList("level"), new AppdataProxies.getEntriesForKeysCallback_Proxy(1, 2));
		assertError("getEntriesForKeysCallback", ErrorMap.INVALID_DATA);
	}
}
