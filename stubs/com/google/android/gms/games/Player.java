// Stand-in for Google Play Games' player, which no registry here serves.
package com.google.android.gms.games;

public class Player {
	private String mPlayerId;

	public Player(String playerId) {
		mPlayerId = playerId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
