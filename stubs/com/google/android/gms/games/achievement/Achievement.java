// Stand-in for Google Play Games' achievement, which no registry here serves.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;

	private String mId;

	public Achievement(String id) {
		mId = id;
	}

	public String getAchievementId() {
		return mId;
	}

	/** The service keeps only unlocked achievements. */
	public int getState() {
		return STATE_UNLOCKED;
	}
}
