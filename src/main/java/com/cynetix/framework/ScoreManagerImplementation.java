/*
 * Operations a score backend supplies to ScoreManager, whose static methods forward here;
 * GooglePlayGamesImplementation is one such backend.
 */
package com.cynetix.framework;

public interface ScoreManagerImplementation {
	public boolean canSubmitAchievement();

	public float getAchievementProgression(String achieveId);

	public int getScore(String leaderboardId);

	public void initialize();

	public boolean isLoggedIn();

	public void login();

	public void setAchievementProgression(String achieveId, float value,
			boolean displayNotification);

	public void showAchievements();

	public void showDashboard();

	public void showLeaderboards();

	public void submitScore(String leaderboardId, int score);
}
