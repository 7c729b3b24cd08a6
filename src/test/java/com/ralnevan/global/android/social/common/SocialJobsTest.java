/*
 * Runs the social jobs through their success paths the way native code calls them, through the
 * static facades and the callback proxies. Before each test start launches the game, fills the
 * server with users u1 and u2 through SocialTestSupport.api, and logs u1 in. The tests then seed
 * the server through SocialApi, call a facade and read the answer with result, which checks the
 * status and returns only the result values. Several tests read the server's stored state
 * afterwards to confirm the call's effect. Each test calls NativeSide.clear before it awaits the
 * same callback a second time.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.testing.SdkTestRunner;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.SocialApi;

/** Each social job from its static facade, as native code calls it with the *Proxies callbacks. */
@RunWith(SdkTestRunner.class)
@Config(shadows = {ShadowAuthProxies.class, ShadowPeopleProxies.class, ShadowGameLeaderboardProxies.class,
		ShadowAppdataProxies.class, ShadowProfanityProxies.class, ShadowRemoteNotificationProxies.class})
public class SocialJobsTest {

	// Set by start and used by the tests to seed the server and to read what it stored.
	private SocialApi api;

	@Before
	public void start() {
		TestGame.launch();
		api = SocialTestSupport.api();
		SocialTestSupport.login("u1");
	}

	/** The native callback's arguments after (pCallback, pResult), with the status checked. */
	private static Object[] result(String callback, SimpleAPIStatus status) {
		Object[] args = NativeSide.await(callback);
		assertEquals(callback + ": " + args[3], status, args[2]);
		// Drops the arguments before index 4, including status and error, so index 0 of the result
		// is the first value; for getEntriesForKeysCallback, for example, 0 holds the keys and 1
		// the values.
		return Arrays.copyOfRange(args, 4, args.length);
	}

	@Test
	public void authorizeTokenAnswersTheVerifier() {
		// addRequestToken returns the verifier that the server holds for the token; authorizing
		// the token must answer that same verifier.
		String verifier = api.addRequestToken("request-token-1");
		Auth.authorizeToken("request-token-1", new AuthProxies.authorizeTokenCallback_Proxy(1, 2));
		assertEquals(verifier, result("authorizeTokenCallback", SimpleAPIStatus.success)[0]);
	}

	@Test
	public void peopleReadsCurrentUserOneAndMany() throws Exception {
		People.getCurrentUser(new PeopleProxies.getCurrentUserCallback_Proxy(1, 2));
		// The current user is u1 as SocialTestSupport.api set it up, including grade 2.
		User me = (User) result("getCurrentUserCallback", SimpleAPIStatus.success)[0];
		assertEquals("u1", me.getId());
		assertEquals("Ann", me.getDisplayName());
		assertEquals(2, me.getGrade());

		People.getUser("u2", new PeopleProxies.getUserForIdCallback_Proxy(1, 2));
		User bob = (User) result("getUserForIdCallback", SimpleAPIStatus.success)[0];
		assertEquals("bob", bob.getNickname());
		assertTrue(bob.isHasApp());
		// The aboutMe text set for u2 must appear in toJsonForUnity's output.
		assertEquals("Dead men tell no tales", bob.toJsonForUnity().getString("aboutMe"));

		// The users come back in the order asked for: u1 first, then u2.
		People.getUsers(Arrays.asList("u1", "u2"), new PeopleProxies.getUsersForIdsCallback_Proxy(1, 2));
		@SuppressWarnings("unchecked")
		List<User> users = (List<User>) result("getUsersForIdsCallback", SimpleAPIStatus.success)[0];
		assertEquals(2, users.size());
		assertEquals("u1", users.get(0).getId());
		assertEquals("Bob", users.get(1).getDisplayName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void leaderboardReadsBoardsAndUpdatesReadsAndDeletesScores() throws Exception {
		// The coins board has score precision 1 and laps is reversed; u2 already holds 50 on
		// coins.
		api.addLeaderboard(new JSONObject().put("id", "coins").put("title", "Coins").put("scorePrecision", 1).put("defaultScore", 0));
		api.addLeaderboard(new JSONObject().put("id", "laps").put("title", "Laps").put("reverse", true).put("defaultScore", 0));
		api.setScore("coins", "u2", 50);

		Leaderboard.getLeaderboard("coins", new GameLeaderboardProxies.getLeaderboardForIdCallback_Proxy(1, 2));
		GameLeaderboard coins = (GameLeaderboard) result("getLeaderboardForIdCallback", SimpleAPIStatus.success)[0];
		assertEquals("coins", coins.getId());
		assertEquals("Coins", coins.getTitle());
		assertEquals(1, coins.getScorePrecision());

		Leaderboard.getLeaderboards(Arrays.asList("coins", "laps"), new GameLeaderboardProxies.getLeaderboardsForIdsCallback_Proxy(1, 2));
		List<GameLeaderboard> two = (List<GameLeaderboard>) result("getLeaderboardsForIdsCallback", SimpleAPIStatus.success)[0];
		assertEquals(2, two.size());
		assertTrue(two.get(1).getReverse());

		Leaderboard.getAllLeaderboards(new GameLeaderboardProxies.getAllLeaderboardsCallback_Proxy(1, 2));
		assertTrue(((List<GameLeaderboard>) result("getAllLeaderboardsCallback", SimpleAPIStatus.success)[0]).size() >= 2);

		// 70 is above u2's 50, so u1 ranks 1, and with precision 1 the score is displayed as
		// "70.0".
		Leaderboard.updateCurrentUserScore(coins, 70, new GameLeaderboardProxies.updateCurrentUserScoreForLeaderboardCallback_Proxy(1, 2));
		Score mine = (Score) result("updateCurrentUserScoreForLeaderboardCallback", SimpleAPIStatus.success)[0];
		assertEquals(70, mine.getScoreValue(), 0);
		assertEquals("u1", mine.getUserId());
		assertEquals(1, mine.getRank());
		assertEquals("70.0", mine.getDisplayValue());

		// Both scores come back, with u2 second at rank 2 below u1's 70.
		Leaderboard.getScores(coins, 1, 10, new GameLeaderboardProxies.getScoresForLeaderboardCallback_Proxy(1, 2));
		List<Score> scores = (List<Score>) result("getScoresForLeaderboardCallback", SimpleAPIStatus.success)[0];
		assertEquals(2, scores.size());
		assertEquals("u2", scores.get(1).getUserId());
		assertEquals(2, scores.get(1).getRank());

		User bob = new User();
		bob.setId("u2");
		// Reading another user's score needs only a User with its id set.
		Leaderboard.getScore(coins, bob, new GameLeaderboardProxies.getScoreForLeaderboardCallback_Proxy(1, 2));
		assertEquals(50, ((Score) result("getScoreForLeaderboardCallback", SimpleAPIStatus.success)[0]).getScoreValue(), 0);

		// Deleting removes only u1's score; u2's 50 stays on the board.
		Leaderboard.deleteCurrentUserScore(coins, new GameLeaderboardProxies.deleteCurrentUserScoreForLeaderboardCallback_Proxy(1, 2));
		result("deleteCurrentUserScoreForLeaderboardCallback", SimpleAPIStatus.success);
		assertNull(api.score("coins", "u1"));
		assertEquals(50, api.score("coins", "u2"), 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appdataWritesReadsAndDeletesEntries() {
		// The value with an apostrophe, an umlaut and CJK characters must be stored on the server
		// unchanged.
		Appdata.updateEntries(Arrays.asList("level", "name"), Arrays.asList("7", "Käpt'n 海賊王"), new AppdataProxies.updateEntriesCallback_Proxy(1, 2));
		// The answer holds a list with one entry per key written, two here.
		assertEquals(2, ((List<String>) result("updateEntriesCallback", SimpleAPIStatus.success)[0]).size());
		assertEquals("Käpt'n 海賊王", api.appdata("u1").get("name"));

		Appdata.getEntries(Arrays.asList("level", "name"), new AppdataProxies.getEntriesForKeysCallback_Proxy(1, 2));
		Object[] read = result("getEntriesForKeysCallback", SimpleAPIStatus.success);
		List<String> keys = (List<String>) read[0];
		// Values are matched through their key's position, so the test does not depend on the
		// order in which keys come back.
		assertEquals("7", ((List<String>) read[1]).get(keys.indexOf("level")));
		assertEquals("Käpt'n 海賊王", ((List<String>) read[1]).get(keys.indexOf("name")));

		Appdata.deleteEntries(Arrays.asList("level"), new AppdataProxies.deleteEntriesForKeysCallback_Proxy(1, 2));
		// The delete answers with the keys it removed.
		assertEquals(Arrays.asList("level"), result("deleteEntriesForKeysCallback", SimpleAPIStatus.success)[0]);
		// Clears the first read's answer so that the await below returns the second read.
		NativeSide.clear();
		Appdata.getEntries(Arrays.asList("level", "name"), new AppdataProxies.getEntriesForKeysCallback_Proxy(1, 2));
		// After level is deleted, only name comes back.
		assertEquals(Arrays.asList("name"), result("getEntriesForKeysCallback", SimpleAPIStatus.success)[0]);
	}

	@Test
	public void profanityGivesTheVerdict() {
		api.addNgWord("scallywag");
		Profanity.checkProfanity("Ahoy, friend", new ProfanityProxies.checkProfanityCallback_Proxy(1, 2));
		// true means the text passed; false means it contains a listed word, and "Scallywag"
		// matches the word added as "scallywag" despite the capital letter.
		assertEquals(true, result("checkProfanityCallback", SimpleAPIStatus.success)[0]);
		NativeSide.clear();
		Profanity.checkProfanity("You Scallywag & co", new ProfanityProxies.checkProfanityCallback_Proxy(1, 2));
		assertEquals(false, result("checkProfanityCallback", SimpleAPIStatus.success)[0]);
	}

	@Test
	public void remoteNotificationSendsAndKeepsTheSetting() throws Exception {
		// Stores the registration id that the setting call then sends to the server as
		// deviceToken.
		C2DMBaseReceiver.__private.storeRegistrationId(RalnevanImpl.getInstance().getApplicationContext(), "registration-9");
		RemoteNotification.setRemoteNotificationsEnabled(true, new RemoteNotificationProxies.setRemoteNotificationsEnabledCallback_Proxy(1, 2));
		result("setRemoteNotificationsEnabledCallback", SimpleAPIStatus.success);
		assertEquals("registration-9", api.notificationSettings.get("u1").getString("deviceToken"));
		RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotificationProxies.getRemoteNotificationsEnabledCallback_Proxy(1, 2));
		assertEquals(true, result("getRemoteNotificationsEnabledCallback", SimpleAPIStatus.success)[0]);

		NativeSide.clear();
		// Turning notifications off must be read back as false.
		RemoteNotification.setRemoteNotificationsEnabled(false, new RemoteNotificationProxies.setRemoteNotificationsEnabledCallback_Proxy(1, 2));
		result("setRemoteNotificationsEnabledCallback", SimpleAPIStatus.success);
		RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotificationProxies.getRemoteNotificationsEnabledCallback_Proxy(1, 2));
		assertEquals(false, result("getRemoteNotificationsEnabledCallback", SimpleAPIStatus.success)[0]);

		RemoteNotificationPayload payload = new RemoteNotificationPayload();
		payload.setMessage("Your turn, Bob");
		payload.setBadge(3);
		payload.putExtra("match", "m-7");
		User bob = new User();
		bob.setId("u2");
		RemoteNotification.send(bob, payload, new RemoteNotificationProxies.sendToUserCallback_Proxy(1, 2));
		RemoteNotificationResponse sent = (RemoteNotificationResponse) result("sendToUserCallback", SimpleAPIStatus.success)[0];
		// The last notification the server kept; its id must match the response's id, and its
		// recipient must be u2.
		JSONObject kept = api.notificationsSent.get(api.notificationsSent.size() - 1);
		assertEquals(kept.getString("id"), sent.getId());
		assertEquals("u2", kept.getString("to"));
		assertEquals("Your turn, Bob", sent.getPayload().getMessage());
		assertEquals(3, sent.getPayload().getBadge());
		assertEquals("m-7", sent.getPayload().getExtras().get("match"));
		// The response must carry a non-empty published timestamp.
		assertFalse(sent.getPublishedTimestamp().isEmpty());
	}
}
