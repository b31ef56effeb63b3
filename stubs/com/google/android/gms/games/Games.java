// Stand-in for Google Play Games, which no registry here serves, and behind it Google's game
// service: its APIs keep their state in memory. signIn and signOut, a test's own calls, are a
// person signing in on Google's sign-in screen and signing out in Google's settings.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();

	private static String mSignedInPlayerId = null;

	public static synchronized void signIn(String playerId) {
		mSignedInPlayerId = playerId;
	}

	public static synchronized void signOut() {
		mSignedInPlayerId = null;
	}

	public static synchronized String getSignedInPlayerId() {
		return mSignedInPlayerId;
	}
}
