// Stand-in for Google Play Games' achievements API, which no registry here serves: each player's
// unlocked achievements live in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Achievements {
	public static final String VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	private final HashMap<String, Set<String>> mUnlocked = new HashMap<String, Set<String>>();

	public static class LoadAchievementsResult {
		private Status mStatus;
		private AchievementBuffer mAchievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			mStatus = status;
			mAchievements = achievements;
		}

		public Status getStatus() {
			return mStatus;
		}

		public AchievementBuffer getAchievements() {
			return mAchievements;
		}

		public void release() {
			mAchievements.close();
		}
	}

	private synchronized Set<String> unlocked(GoogleApiClient client) {
		return mUnlocked.computeIfAbsent(client.getPlayerId(), player -> new HashSet<String>());
	}

	/**
	 * Only the player's unlocked achievements come back here, unlike Google Play Games, whose load
	 * lists every achievement the game defines, each with its own state.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		AchievementBuffer buffer = new AchievementBuffer();
		if (!client.isConnected()) {
			return new PendingResult<LoadAchievementsResult>(
					new LoadAchievementsResult(new Status(Status.SIGN_IN_REQUIRED), buffer));
		}
		for (String id : unlocked(client)) {
			buffer.add(new Achievement(id));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(Status.SUCCESS), buffer));
	}

	public void unlock(GoogleApiClient client, String id) {
		unlocked(client).add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(VIEW_ACHIEVEMENTS).putExtra("player_id", client.getPlayerId());
	}
}
