/*
 * Static facade that forwards each score and achievement call to the single implementation set by
 * init. mImplementation starts null, so calling any forwarding method before init throws
 * NullPointerException. The two native methods are entry points into native code that an
 * implementation calls when loaded results arrive.
 */
package com.cynetix.framework;

public class ScoreManager {
	private static ScoreManagerImplementation mImplementation = null;

	private ScoreManager() {
	}

	public static boolean canSubmitAchievement() {
		return mImplementation.canSubmitAchievement();
	}

	public static float getAchievementProgression(String achieveId) {
		return mImplementation.getAchievementProgression(achieveId);
	}

	public static int getScore(String leaderboardId) {
		return mImplementation.getScore(leaderboardId);
	}

	/**
	 * Replaces any earlier implementation; every later call goes to the newest one.
	 */
	public static void init(ScoreManagerImplementation impl) {
		mImplementation = impl;
	}

	public static void initialize() {
		mImplementation.initialize();
	}

	public static boolean loggedInScoreServer() {
		return mImplementation.isLoggedIn();
	}

	public static void loginScoreServer() {
		mImplementation.login();
	}

	public static void setAchievementProgression(String achieveId, float value,
			boolean displayNotification) {
		mImplementation.setAchievementProgression(achieveId, value,
				displayNotification);
	}

	public static void showAchievements() {
		mImplementation.showAchievements();
	}

	public static void showDashboard() {
		mImplementation.showDashboard();
	}

	public static void showLeaderboards() {
		mImplementation.showLeaderboards();
	}

	public static void submitScore(String leaderboardId, int score) {
		mImplementation.submitScore(leaderboardId, score);
	}

	public static native void onScoreLoaded(int score);
	public static native void onAchievementsLoaded();
}
