/*
 * Robolectric tests of ScoreManager's Google Play Games calls against the stubbed GoogleApiClient
 * and Games, where the test's own Games.signIn call sets the signed-in player. Each test starts
 * the game and clears the engine queue. signIn asks to log in, gets Google's sign-in screen
 * started for result and answers it. It signs the player in first only when the answer is
 * RESULT_OK.
 */
package com.cynetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest
{
	private GameActivity mGame;

	@Before
	public void startGame() throws Exception
	{
		mGame = GameActivityTest.start().get();
		Engine.clear();
	}

	@After
	public void signOut()
	{
		// Games holds the signed-in player in static state, which would otherwise carry into the
		// next test.
		Games.signOut();
	}

	/** The engine asks to sign in; the person answers Google's sign-in screen. */
	private void signIn(String player, int result)
	{
		ScoreManager.loginScoreServer();
		// Runs the posted login; with no player signed in, the client fails to connect and the
		// game starts the sign-in screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(mGame).getNextStartedActivityForResult().intent;
		assertEquals(GoogleApiClient.SIGN_IN, screen.getAction());
		if (result == Activity.RESULT_OK)
		{
			Games.signIn(player);
		}
		// Hands the answer to the game's onActivityResult, as the screen closing would.
		shadowOf(mGame).receiveResult(screen, result, null);
	}

	private void signIn(String player) throws Exception
	{
		signIn(player, Activity.RESULT_OK);
		// A successful sign-in loads achievements first.
		assertEquals("onAchievementsLoaded", Engine.next());
	}

	@Test
	public void signInThroughGooglesScreen() throws Exception
	{
		assertFalse(ScoreManager.loggedInScoreServer());
		signIn("ann");
		assertTrue(ScoreManager.loggedInScoreServer());
		assertTrue(ScoreManager.canSubmitAchievement());
	}

	@Test
	public void cancelledSignInStaysSignedOut() throws Exception
	{
		signIn("ann", Activity.RESULT_CANCELED);
		assertFalse(ScoreManager.loggedInScoreServer());
		assertFalse(ScoreManager.canSubmitAchievement());
	}

	@Test
	public void submittedScoreAndUnlocksLoadOnTheNextSignIn() throws Exception
	{
		signIn("bob");
		assertEquals(0, ScoreManager.getScore("leaderboard-id"));
		ScoreManager.submitScore("leaderboard-id", 250);
		// The lower, later score does not replace 250, as the reload below shows.
		ScoreManager.submitScore("leaderboard-id", 120);
		ScoreManager.setAchievementProgression("first-win", 100, true);
		ScoreManager.setAchievementProgression("ten-wins", 50, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100f, ScoreManager.getAchievementProgression("first-win"), 0);

		// A fresh start finds the player still signed in and reconnects, loading achievements and
		// then the best score.
		GameActivityTest.start();
		assertEquals("onAchievementsLoaded", Engine.next());
		assertEquals("onScoreLoaded 250", Engine.next());
		assertEquals(250, ScoreManager.getScore("leaderboard-id"));
		assertEquals(100f, ScoreManager.getAchievementProgression("first-win"), 0);
		// Half-done progress on ten-wins reads back as 0 after the reload.
		assertEquals(0f, ScoreManager.getAchievementProgression("ten-wins"), 0);
	}

	@Test
	public void emptyLeaderboardIdSkipsTheScoreLoad() throws Exception
	{
		signIn("cat");
		ScoreManager.submitScore("leaderboard-id", 90);
		// With an empty leaderboard id, sign-in still loads achievements but loads no score, so
		// the score stays 0.
		GooglePlayGamesImplementation scores = new GooglePlayGamesImplementation(mGame, "");
		scores.onStart();
		ScoreManager.init(scores);
		assertEquals("onAchievementsLoaded", Engine.next());
		assertNull(Engine.next());
		assertEquals(0, ScoreManager.getScore("leaderboard-id"));
	}

	@Test
	public void screensStartForResult() throws Exception
	{
		signIn("dan");
		ScoreManager.showAchievements();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult achievements = shadowOf(mGame).getNextStartedActivityForResult();
		assertEquals(Achievements.VIEW_ACHIEVEMENTS, achievements.intent.getAction());
		// Both screens are started for result with RC_UNUSED.
		assertEquals(GooglePlayGamesImplementation.RC_UNUSED, achievements.requestCode);
		ScoreManager.showLeaderboards();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Leaderboards.VIEW_LEADERBOARDS, shadowOf(mGame).getNextStartedActivityForResult().intent.getAction());
		// Neither showDashboard nor initialize starts any screen.
		ScoreManager.showDashboard();
		ScoreManager.initialize();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mGame).getNextStartedActivityForResult());
	}
}
