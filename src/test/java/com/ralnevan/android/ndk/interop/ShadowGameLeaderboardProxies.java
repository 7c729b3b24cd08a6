/*
 * Replaces the seven leaderboard and score callbacks of GameLeaderboardProxies for Robolectric
 * tests that list this shadow. Each records its name followed by pCallback, pResult, status, error
 * and any payload, in that order, with NativeSide. A test that awaits the name reads the payload
 * at position 4, counting pCallback as position 0.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of GameLeaderboardProxies. */
@Implements(GameLeaderboardProxies.class)
public class ShadowGameLeaderboardProxies {

	@Implementation
	protected static void getLeaderboardForIdCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, GameLeaderboard leaderboard) {
		NativeSide.record("getLeaderboardForIdCallback", pCallback, pResult, status, error, leaderboard);
	}

	/**
	 * The plural forms record one List at position 4, while the single-id and single-score forms
	 * record one object there, so a test must cast to the right type.
	 */
	@Implementation
	protected static void getLeaderboardsForIdsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards) {
		NativeSide.record("getLeaderboardsForIdsCallback", pCallback, pResult, status, error, leaderboards);
	}

	@Implementation
	protected static void getAllLeaderboardsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards) {
		NativeSide.record("getAllLeaderboardsCallback", pCallback, pResult, status, error, leaderboards);
	}

	@Implementation
	protected static void getScoresForLeaderboardCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<Score> scores) {
		NativeSide.record("getScoresForLeaderboardCallback", pCallback, pResult, status, error, scores);
	}

	/**
	 * Shares its signature with the update callback below; only the recorded name tells the two
	 * apart.
	 */
	@Implementation
	protected static void getScoreForLeaderboardCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, Score score) {
		NativeSide.record("getScoreForLeaderboardCallback", pCallback, pResult, status, error, score);
	}

	@Implementation
	protected static void updateCurrentUserScoreForLeaderboardCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, Score score) {
		NativeSide.record("updateCurrentUserScoreForLeaderboardCallback", pCallback, pResult, status, error, score);
	}

	/**
	 * Has no payload, so the recording ends after error and a test must not read position 4.
	 */
	@Implementation
	protected static void deleteCurrentUserScoreForLeaderboardCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error) {
		NativeSide.record("deleteCurrentUserScoreForLeaderboardCallback", pCallback, pResult, status, error);
	}
}
