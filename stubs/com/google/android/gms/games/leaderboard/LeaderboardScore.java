// Stand-in for Google Play Games' leaderboard entry, which no registry here serves.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private Player mHolder;
	private long mRawScore;

	public LeaderboardScore(Player holder, long rawScore) {
		mHolder = holder;
		mRawScore = rawScore;
	}

	public Player getScoreHolder() {
		return mHolder;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
