/*
 * Validates leaderboard and score requests locally, then forwards them to LeaderboardRequests with
 * the client factory, server environment and app key. The static initializer registers one
 * instance with Leaderboard when the class is first initialized. The caller's own callback is
 * passed straight through with no wrapper, so results arrive exactly as LeaderboardRequests
 * reports them. Each read request also names the fields to fetch, built fresh by
 * getLeaderboardFields or getScoreFields.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.social.LeaderboardRequests;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardImpl extends SocialBase implements LeaderboardService {
	static {
		Leaderboard.setImplementation(new LeaderboardImpl());
	}

	public LeaderboardImpl() {
	}

	@Override
	public final void getLeaderboard(String leaderboardId,
			Leaderboard.IGetLeaderboardCallback callback) {
		// Null or empty ids fail with an invalid-argument error and nothing is logged; of the
		// rejections in this class, only the one in getLeaderboards is logged.
		if ((leaderboardId == null) || leaderboardId.equals("")) {
			callback.onComplete(SimpleAPIStatus.error,
					new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
		} else {
			LeaderboardRequests.getLeaderboard(RalnevanImpl.getInstance().newClientFactory(),
					RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					Ralnevan.getInstance().getAppKey(), leaderboardId,
					getLeaderboardFields(), callback);
		}
	}

	@Override
	public final void getLeaderboards(List<String> leaderboardIds,
			Leaderboard.IGetLeaderboardsCallback callback) {
		// Only null is rejected; an empty list is still forwarded to LeaderboardRequests.
		if (leaderboardIds == null) {

			Error error = new Error(
					ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
			// Logs under a fixed tag, with a message looked up from the app resources by name.
			Logger.error(
					"LeaderboardImpl",
					RalnevanResource.getString(RalnevanResource
							.getResourceId("ralnevan_missing_entries")), error);
			callback.onComplete(SimpleAPIStatus.error, error, null);
			return;
		}

		LeaderboardRequests.getLeaderboards(RalnevanImpl.getInstance()
				.newClientFactory(), RalnevanImpl.getInstance().getAppConfig()
				.getServerEnvironment(), Ralnevan.getInstance().getAppKey(), leaderboardIds,
				getLeaderboardFields(), callback);

	}

	@Override
	public final void getAllLeaderboards(Leaderboard.IGetAllLeaderboardsCallback callback) {
		// There is nothing to check here, so the request is forwarded immediately.
		LeaderboardRequests.getAllLeaderboards(RalnevanImpl.getInstance().newClientFactory(),
				RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
				Ralnevan.getInstance().getAppKey(), getLeaderboardFields(),
				callback);
	}

	@Override
	public final void getScores(GameLeaderboard leaderboard, int start,
			int count, Leaderboard.IGetScoresCallback callback) {
		// start and count are passed through unchecked; only the leaderboard object is required,
		// and only its id is sent.
		if (leaderboard == null) {
			callback.onComplete(SimpleAPIStatus.error,
					new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
		} else {
			LeaderboardRequests.getScores(RalnevanImpl.getInstance().newClientFactory(),
					RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					Ralnevan.getInstance().getAppKey(), leaderboard.getId(),
					getScoreFields(), start, count, callback);
		}
	}

	@Override
	public final void getScore(GameLeaderboard leaderboard, User user,
			Leaderboard.IGetScoreCallback callback) {
		// Both the leaderboard and the user must be non-null, and the request sends only their
		// ids.
		if ((leaderboard == null) || (user == null)) {
			callback.onComplete(SimpleAPIStatus.error,
					new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
		} else {
			LeaderboardRequests.getScore(RalnevanImpl.getInstance().newClientFactory(),
					RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					Ralnevan.getInstance().getAppKey(), leaderboard.getId(),
					user.getId(), getScoreFields(), callback);
		}
	}

	@Override
	public final void updateCurrentUserScore(GameLeaderboard leaderboard,
			double score, Leaderboard.IUpdateCurrentUserScoreCallback callback) {
		if (leaderboard == null) {
			callback.onComplete(SimpleAPIStatus.error,
					new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
		} else {
			// The score is sent as given, with no range check.
			LeaderboardRequests.updateCurrentUserScore(RalnevanImpl.getInstance().newClientFactory(),
					RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					Ralnevan.getInstance().getAppKey(), leaderboard.getId(),
					score, callback);
		}
	}

	@Override
	public final void deleteCurrentUserScore(GameLeaderboard leaderboard,
			Leaderboard.IDeleteCurrentUserScoreCallback callback) {
		if (leaderboard == null) {
			// This callback takes only a status and an error, so no third null argument is passed.
			callback.onComplete(SimpleAPIStatus.error, new Error(
					ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT));
		} else {
			LeaderboardRequests.deleteCurrentUserScore(RalnevanImpl.getInstance().newClientFactory(),
					RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					Ralnevan.getInstance().getAppKey(), leaderboard.getId(),
					callback);
		}
	}

	/**
	 * Builds a new list on every call, so no field list is shared between requests; it holds 13
	 * leaderboard field names.
	 */
	private static List<String> getLeaderboardFields() {
		List<String> fields = new ArrayList<String>();
		String[] fieldsArr = { "id", "appId", "title", "unit", "scoreFormat",
				"scorePrecision", "iconUrl", "allowLowerScore", "reverse",
				"defaultScore", "archived", "published", "updated" };

		for (int i = 0; i < fieldsArr.length; i++) {
			fields.add(fieldsArr[i]);
		}
		return fields;
	}

	/**
	 * Same pattern as getLeaderboardFields, with the five score field names.
	 */
	private static List<String> getScoreFields() {
		List<String> fields = new ArrayList<String>();
		String[] fieldsArr = { "userId", "value", "displayValue", "rank",
				"updated" };
		
		for (int i = 0; i < fieldsArr.length; i++) {
			fields.add(fieldsArr[i]);
		}
		return fields;
	}
}
