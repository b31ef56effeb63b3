// Stand-in for Google Play Games' leaderboards API, which no registry here serves: each
// leaderboard's best score for each player lives in memory. It keeps one all-time collection.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	public static final String VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

	private final HashMap<String, HashMap<String, Long>> mBest = new HashMap<String, HashMap<String, Long>>();

	public static class LoadScoresResult {
		private Status mStatus;
		private Leaderboard mLeaderboard;
		private LeaderboardScoreBuffer mScores;

		LoadScoresResult(Status status, Leaderboard leaderboard, LeaderboardScoreBuffer scores) {
			mStatus = status;
			mLeaderboard = leaderboard;
			mScores = scores;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Leaderboard getLeaderboard() {
			return mLeaderboard;
		}

		public LeaderboardScoreBuffer getScores() {
			return mScores;
		}

		public void release() {
			mScores.close();
		}
	}

	/** A page of maxResults entries, best first, that holds the player's entry when there is one. */
	public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		LeaderboardScoreBuffer page = new LeaderboardScoreBuffer();
		if (!client.isConnected()) {
			return new PendingResult<LoadScoresResult>(new LoadScoresResult(
					new Status(Status.SIGN_IN_REQUIRED), new Leaderboard(leaderboardId), page));
		}
		List<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>();
		if (mBest.containsKey(leaderboardId)) {
			ranked.addAll(mBest.get(leaderboardId).entrySet());
		}
		ranked.sort(Map.Entry.<String, Long>comparingByValue().reversed());
		int first = 0;
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i).getKey().equals(client.getPlayerId())) {
				first = Math.max(0, i - maxResults / 2);
			}
		}
		for (int i = first; i < ranked.size() && page.size() < maxResults; i++) {
			page.add(new LeaderboardScore(new Player(ranked.get(i).getKey()), ranked.get(i).getValue()));
		}
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Status(Status.SUCCESS),
				new Leaderboard(leaderboardId), page));
	}

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		HashMap<String, Long> bests = mBest.computeIfAbsent(leaderboardId, id -> new HashMap<String, Long>());
		Long best = bests.get(client.getPlayerId());
		// A higher score always replaces the stored best here, unlike Google Play Games, where a
		// leaderboard can be set so that a lower score is the better one.
		if (best == null || score > best) {
			bests.put(client.getPlayerId(), score);
		}
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(VIEW_LEADERBOARDS).putExtra("player_id", client.getPlayerId());
	}
}
