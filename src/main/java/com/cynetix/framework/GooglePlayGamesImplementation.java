/*
 * Connects the game's score and achievement calls to Google Play Games through a GameHelper that
 * handles sign-in. When sign-in succeeds, it loads the player's unlocked achievements into a local
 * map. If a leaderboard id was given, it also loads the player's score on that leaderboard. Each
 * load, once cached, is announced to native code through ScoreManager. Reads answer only from this
 * cache, so they return 0 until a load has filled it. Unlock, submit and show requests are posted
 * through GameActivity.post, and the activity must forward onStart, onStop and onActivityResult to
 * this object.
 */
package com.cynetix.framework;

import android.content.Intent;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashMap;

public class GooglePlayGamesImplementation implements GameHelper.GameHelperListener,
		ScoreManagerImplementation {
	private GameHelper mHelper;
	private GameActivity mGame;
	/**
	 * Holds only unlocked achievement ids, each mapped to true. An id that is absent is either
	 * locked or not loaded yet. Entries are added at sign-in and by local unlocks, and are never
	 * removed.
	 */
	private HashMap<String, Boolean> mAchievements;
	/**
	 * -1 means no score has been loaded; getScore turns that into 0.
	 */
	private int mBestScore;
	/**
	 * When null or empty, no score query is made at sign-in.
	 */
	private String mLeaderboardId;

	/**
	 * Request code for the achievements and leaderboards screens; their results come back through
	 * onActivityResult to the helper.
	 */
	public static final int RC_UNUSED = 5001;

	public GooglePlayGamesImplementation(GameActivity game, String leaderboardId) {

		mGame = game;
		mBestScore = -1;
		mLeaderboardId = leaderboardId;
		mHelper = new GameHelper(mGame, 1);
		// Registers this object as the listener, so the helper calls onSignInSucceeded or
		// onSignInFailed here.
		mHelper.setup(this);
		mAchievements = new HashMap<String, Boolean>();
	}

	/**
	 * On failure it records nothing and native code is not notified. Locked achievements are
	 * skipped, so a reload can add unlocks but never clear them.
	 */
	private void onAchievementsLoaded(Status status, AchievementBuffer buffer) {
		if (status.isSuccess()) {
			for (Achievement ai : buffer) {
				if (ai.getState() == Achievement.STATE_UNLOCKED) {
					mAchievements.put(ai.getAchievementId(), true);
				}
			}
			buffer.close();
			// Native code is told only after the map is filled, so any getAchievementProgression
			// it calls sees the loaded states.
			GameActivity.postOnGLThread(new Runnable() {

				@Override
				public void run() {
					ScoreManager.onAchievementsLoaded();
				}
			});
		}

	}

	/**
	 * Looks for the entry whose holder is the signed-in player. If none matches, mBestScore keeps
	 * its previous value and native code is not notified.
	 */
	private void onLeaderboardScoresLoaded(Status status,
			Leaderboard leaderboard, LeaderboardScoreBuffer buffer) {
		if (status.isSuccess()) {
			LeaderboardScore score = null;
			for (LeaderboardScore foundScore : buffer) {
				if (foundScore.getScoreHolder().getPlayerId()
						.equals(Games.Players.getCurrentPlayerId(mHelper.getApiClient()))) {
					score = foundScore;
					break;
				}
			}
			if (score != null) {
				// Narrows the service's long raw score to int, the type getScore returns.
				final int points = (int) score.getRawScore();
				mBestScore = points;
				buffer.close();
				GameActivity.postOnGLThread(new Runnable() {

					@Override
					public void run() {
						ScoreManager.onScoreLoaded(points);
					}
				});

			}
		}

	}

	@Override
	public boolean canSubmitAchievement() {
		return isLoggedIn();
	}

	@Override
	public float getAchievementProgression(String achievementId) {
		// The Boolean is null for unknown ids, and checking it first avoids an unboxing error.
		// Only two values exist: an unlocked id gives 100f, and anything else gives 0f.
		Boolean isUnlocked = mAchievements.get(achievementId);
		if (isUnlocked != null && isUnlocked) {
			return 100f;
		} else {
			return 0f;
		}
	}

	@Override
	public int getScore(String leaderboardId) {
		// The argument is ignored; the single cached score for the constructor's leaderboard is
		// returned. For example, a stored -1 gives 0.
		return mBestScore > -1 ? mBestScore : 0;
	}

	@Override
	public void initialize() {

	}

	@Override
	public boolean isLoggedIn() {
		return mHelper.isSignedIn();
	}

	@Override
	public void login() {
		GameActivity.post(new Runnable() {

			@Override
			public void run() {
				mHelper.beginUserInitiatedSignIn();
			}
		});

	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
		GameActivity.post(new Runnable() {

			@Override
			public void run() {
				// Passing true forces a fresh load instead of cached data. The result is released
				// after its buffer has been read.
				Games.Achievements
						.load(mHelper.getApiClient(), true)
						.setResultCallback(
								new ResultCallback<Achievements.LoadAchievementsResult>() {

									@Override
									public void onResult(
											Achievements.LoadAchievementsResult result) {
										onAchievementsLoaded(
												result.getStatus(),
												result.getAchievements());
										result.release();

									}
								});
				// The score query is skipped entirely when no leaderboard id is configured.
				if(mLeaderboardId !=null && !mLeaderboardId.isEmpty()){
					// all-time span, social collection, a single result
					Games.Leaderboards
					.loadPlayerCenteredScores(mHelper.getApiClient(), mLeaderboardId,
							2,
							1, 1)
					.setResultCallback(
							new ResultCallback<Leaderboards.LoadScoresResult>() {

								@Override
								public void onResult(Leaderboards.LoadScoresResult result) {
									onLeaderboardScoresLoaded(result.getStatus(),result.getLeaderboard(), result.getScores());
									result.release();
									
								}
							});
					
				}
			}
		});

	}

	public void onStart() {
		mHelper.onStart(mGame);		
	}
	
	

	public void onStop() {
			mHelper.onStop();
	}

	@Override
	public void setAchievementProgression(final String achievementId,
			float value, boolean displayNotification) {
		// Only values of 100 or more unlock; lower values are dropped because partial progress is
		// not tracked.
		if (value >= 100f) {
			GameActivity.post(new Runnable() {

				@Override
				public void run() {
					// The local mark is made in the same posted task as the unlock request, so
					// reads return 100 as soon as that task runs, without waiting for the service.
					mAchievements.put(achievementId, true);
					Games.Achievements.unlock(mHelper.getApiClient(), achievementId);
				}
			});

		}
	}

	@Override
	public void showAchievements() {

		GameActivity.post(new Runnable() {

			@Override
			public void run() {
				mGame.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()),
						RC_UNUSED);
			}
		});

	}

	@Override
	public void showDashboard() {

	}

	@Override
	public void showLeaderboards() {

		GameActivity.post(new Runnable() {
			@Override
			public void run() {
				mGame.startActivityForResult(Games.Leaderboards
						.getAllLeaderboardsIntent(mHelper.getApiClient()), RC_UNUSED);
			}
		});

	}


	@Override
	public void submitScore(final String leaderboardId, final int score) {
		GameActivity.post(new Runnable() {

			@Override
			public void run() {
				// No result callback is set, and the cached best score is left as loaded at
				// sign-in.
				Games.Leaderboards.submitScore(mHelper.getApiClient(), leaderboardId, score);
			}
		});
		
	}

}
