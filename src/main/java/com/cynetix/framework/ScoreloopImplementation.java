/*
 * Backs the score manager interface with the Scoreloop SDK. The constructor initializes the
 * Scoreloop singleton with the game secret and blocks its terms-of-service prompts until login.
 * login allows the prompt, and once the terms are accepted it loads the user's score and the
 * achievements, reporting each to ScoreManager on the GL thread. Scores go through
 * onGamePlayEnded, an achievement is awarded only at full progression, and the screen methods
 * start Scoreloop's activities through GameActivity.post.
 */
package com.cynetix.framework;

import android.content.Intent;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.List;

public class ScoreloopImplementation implements ScoreManagerImplementation, OnScoreSubmitObserver
{
	private GameActivity mGame = null;
	private String mGameId = "";
	private String mGameSecret = "";
	private boolean mEnableAchievements = false;
	private ScoresController mScoresController;
	
	private static ScoreloopImplementation mInstance = null;
		
	public ScoreloopImplementation(GameActivity game, final boolean enableAchievements, final String gameId, final String gameSecret) 
	{
		mGame = game;
		mGameId = gameId;
		mGameSecret = gameSecret;
		mInstance = this;
		mEnableAchievements = enableAchievements;
				
		ScoreloopManagerSingleton.init(mGame, mGameSecret);
		// Keeps Scoreloop from asking about its terms before the player chooses to log in; login
		// turns this back on.
		ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService(false);
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
	}
	
	public void onDestroy()
	{
		ScoreloopManagerSingleton.destroy();
	}
	
	@Override
	public void initialize() 
	{	
	}
	
	@Override
	public void login()
	{
		GameActivity.post(new Runnable()
		{
			@Override
			public void run()
			{
				ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService(true);
				ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(mGame, new Continuation<Boolean>() 
				{
					public void withValue(Boolean termsAccepted, Exception exception) 
					{
						// A null result, a refusal or an exception loads nothing.
						if (termsAccepted != null && termsAccepted.booleanValue() == true) 
						{
							synchronizeScoreManagerInternal();
						}
					}
				});
			}
		});
	}

	@Override
	public boolean isLoggedIn()
	{
		// Being logged in here means only that the current session's terms of service are
		// accepted.
		TermsOfService tos = Session.getCurrentSession().getUsersTermsOfService();
		TermsOfService.Status status = tos.getStatus();
		return status == TermsOfService.Status.ACCEPTED;
	}

	@Override
	public boolean canSubmitAchievement()
	{
		if (mEnableAchievements == false)
		{
			return false;
		}
		// Achievements can be submitted only when they are enabled and Scoreloop has finished
		// loading them.
		return ScoreloopManagerSingleton.get().hasLoadedAchievements();
	}
	
	private void synchronizeScoreManagerInternal() 
	{
		loadScores();
		loadAchievements();
	}
	
	protected void loadScores() 
	{
		// The observer reads the scores through the field, which is assigned before
		// loadRangeForUser starts the request at the end of this method.
		mScoresController = new ScoresController(new RequestControllerObserver() 
		{
			@Override
			public void requestControllerDidReceiveResponse(RequestController requestController) 
			{
				final List<Score> scores = mScoresController.getScores();
				// With a range length of 1, exactly one score means the user's own entry was
				// found; any other count reports nothing.
				if (scores != null && scores.size() == 1)
				{
					// intValue truncates the stored result, so 1234.9 is reported as 1234.
					final int points = scores.get(0).getResult().intValue();
					GameActivity.postOnGLThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ScoreManager.onScoreLoaded(points);
						}
					});
					
				}
			}	
			@Override
			public void requestControllerDidFail(RequestController requestController, Exception exception) 
			{

			}
		});	
		
		// Requests one buddies-list score, taken for the current session's user.
		mScoresController.setSearchList(SearchList.getBuddiesScoreSearchList());
		mScoresController.setRangeLength(1);
		mScoresController.loadRangeForUser(Session.getCurrentSession().getUser());
	}
	
	protected void loadAchievements() 
	{
		if (mEnableAchievements)
		{
			ScoreloopManagerSingleton.get().loadAchievements(new Continuation<Boolean>() {
				public void withValue(Boolean achievementsLoaded, Exception exception) {
					if (achievementsLoaded != null && achievementsLoaded.booleanValue() == true) 
					{
						GameActivity.postOnGLThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								ScoreManager.onAchievementsLoaded();
							}
						});
					}
				}
			});
		}
	}
	
	@Override
	public void showDashboard() 
	{	
		GameActivity.post(new Runnable() {
			@Override
			public void run() {
				mGame.startActivity(new Intent(mGame, EntryScreenActivity.class));
			}
		});
	}

	@Override
	public void showLeaderboards() 
	{	
		GameActivity.post(new Runnable() {
			@Override
			public void run() {
				mGame.startActivity(new Intent(mGame, LeaderboardsScreenActivity.class));
			}
		});
	}

	@Override
	public void showAchievements() 
	{
		GameActivity.post(new Runnable() {
			@Override
			public void run() {
				mGame.startActivity(new Intent(mGame, AchievementsScreenActivity.class));
			}
		});
	}

	@Override
	public void submitScore(final String leaderboardId, final int score) 
	{
		GameActivity.post(new Runnable() {
			@Override
			public void run() {
				// leaderboardId is unused; the int score is boxed as a Double and passed with a
				// null second argument.
				ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(score), null);
			}
		});
	}

	@Override
	public int getScore(final String leaderboardId) 
	{
		// Scores are never read back here, so this always returns 0.
		return 0;
	}

	@Override
	public void onScoreSubmit(int status, Exception error) 
	{
	}

	@Override
	public void setAchievementProgression(final String achievementId, final float progression, final boolean showNotification) 
	{
		// Only completion counts: 99.5 returns without a call, while 100 or more awards the
		// achievement.
		if (progression < 100.0f)
		{
			return;
		}
		GameActivity.post(new Runnable() 
		{
			@Override
			public void run() {
				ScoreloopManagerSingleton.get().achieveAward(achievementId, showNotification, true);
			}
		});
	}

	@Override
	public float getAchievementProgression(final String achievementId)
	{
		ScoreloopManager slm = ScoreloopManagerSingleton.get();
		// Progress is all or nothing: 100 if the achievements are loaded and the award is
		// achieved, otherwise 0, including before loading finishes.
		if (slm.hasLoadedAchievements() && slm.isAwardAchieved(achievementId))
		{
			return 100.0f;
		}
		return 0.0f;
	}
}
