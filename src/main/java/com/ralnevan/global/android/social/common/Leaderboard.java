/*
 * A static facade for leaderboards and scores. Every method forwards its arguments unchanged to a
 * LeaderboardService installed through setImplementation, and results come back through the
 * matching callback interface. Fetch leaderboards by id, by a list of ids or all at once. Read
 * scores as a range or for one user. Update or delete the current user's score.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class Leaderboard {
	private static LeaderboardService impl;

	// Attempt to attach and bind to the api implementation
	static {
		try {
			// Class.forName initializes the named class, running its static initializer. If the
			// class is missing, the failure is only logged and impl stays null.
			Class.forName("com.ralnevan.global.android.social.common.LeaderboardImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("Leaderboard", "Not implemented", e);
		}
	}

	/**
	 * Package-private, so only this package can install or replace the service.
	 */
	static void setImplementation(LeaderboardService impl) {
		Leaderboard.impl = impl;
	}

	@PublicAPI
	public interface IGetLeaderboardCallback {
		public void onComplete(SimpleAPIStatus status, Error error, GameLeaderboard leaderboard);
	}

	@PublicAPI
	public interface IGetLeaderboardsCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards);
	}

	@PublicAPI
	public interface IGetAllLeaderboardsCallback {
		/**
		 * Has the same signature as IGetLeaderboardsCallback, but is kept as a separate type for
		 * getAllLeaderboards.
		 */
		public void onComplete(SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards);
	}

	@PublicAPI
	public interface IGetScoresCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<Score> scores);
	}

	@PublicAPI
	public interface IGetScoreCallback {
		public void onComplete(SimpleAPIStatus status, Error error, Score score);
	}

	@PublicAPI
	public interface IUpdateCurrentUserScoreCallback {
		public void onComplete(SimpleAPIStatus status, Error error, Score score);
	}

	@PublicAPI
	public interface IDeleteCurrentUserScoreCallback {
		public void onComplete(SimpleAPIStatus status, Error error);
	}

	public static void getLeaderboard(String leaderboardId, IGetLeaderboardCallback callback) {
		impl.getLeaderboard(leaderboardId, callback);
	}

	public static void getLeaderboards(List<String> leaderboardIds, IGetLeaderboardsCallback callback) {
		impl.getLeaderboards(leaderboardIds, callback);
	}

	public static void getAllLeaderboards(IGetAllLeaderboardsCallback callback) {
		impl.getAllLeaderboards(callback);
	}

	/**
	 * start and count are passed to the service unchanged; this class does not check their range.
	 */
	public static void getScores(GameLeaderboard leaderboard, int start, int count, IGetScoresCallback callback) {
		impl.getScores(leaderboard, start, count, callback);
	}

	public static void getScore(GameLeaderboard leaderboard, User user, IGetScoreCallback callback) {
		impl.getScore(leaderboard, user, callback);
	}

	/**
	 * The score is a double, and the callback returns the resulting Score object.
	 */
	public static void updateCurrentUserScore(GameLeaderboard leaderboard, double score, IUpdateCurrentUserScoreCallback callback) {
		impl.updateCurrentUserScore(leaderboard, score, callback);
	}

	public static void deleteCurrentUserScore(GameLeaderboard leaderboard, IDeleteCurrentUserScoreCallback callback) {
		impl.deleteCurrentUserScore(leaderboard, callback);
	}
}
