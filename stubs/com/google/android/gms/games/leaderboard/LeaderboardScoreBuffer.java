// Stand-in for Google Play Games' leaderboard page, which no registry here serves.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class LeaderboardScoreBuffer extends ArrayList<LeaderboardScore> {
	public void close() {
		clear();
	}
}
