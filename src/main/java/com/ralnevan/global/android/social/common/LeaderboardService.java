/*
 * Contract for looking up leaderboards by id, by list or all at once; listing scores by page
 * through start and count; reading one user's score; and updating or deleting the current user's
 * score. Each method reports through its own Leaderboard callback type.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.User;

import java.util.List;

public interface LeaderboardService {
	void getLeaderboard(String leaderboardId,Leaderboard.IGetLeaderboardCallback callback);
	void getLeaderboards(List<String> leaderboardIds,Leaderboard.IGetLeaderboardsCallback callback); 
	void getAllLeaderboards(Leaderboard.IGetAllLeaderboardsCallback callback);
	void getScores(GameLeaderboard leaderboard, int start,int count, Leaderboard.IGetScoresCallback callback);
	void getScore(GameLeaderboard leaderboard, User user, Leaderboard.IGetScoreCallback callback);
	void updateCurrentUserScore(GameLeaderboard leaderboard, double score, Leaderboard.IUpdateCurrentUserScoreCallback callback);
	void deleteCurrentUserScore(GameLeaderboard leaderboard,Leaderboard.IDeleteCurrentUserScoreCallback callback);
}
