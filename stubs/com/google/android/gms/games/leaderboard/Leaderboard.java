// Stand-in for Google Play Games' leaderboard, which no registry here serves.
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
	private String mId;

	public Leaderboard(String id) {
		mId = id;
	}
}
