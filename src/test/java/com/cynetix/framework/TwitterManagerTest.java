/*
 * Robolectric tests of TwitterManager's sign-in, token storage, tweets and follows, driven through
 * TwitterLoginActivity's WebView and the TwitterService stub. login starts the login screen, reads
 * the authorize URL it loaded and answers with the callback URL carrying the same oauth_token plus
 * the given answer. connect approves, expects onTwitterLoggedIn and returns the token saved in the
 * "twitter" preferences.
 */
package com.cynetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.twitterapime.TwitterService;
import com.twitterapime.xauth.Token;
import com.twitterapime.xauth.ui.OAuthDialogWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterManagerTest
{
	private static final String CALLBACK = "https://example.com/twitter-callback";

	private GameActivity mGame;

	@Before
	public void startGame() throws Exception
	{
		mGame = GameActivityTest.start().get();
		Engine.clear();
	}

	/** The engine asks to connect; the person answers Twitter's authorize page. Gives the login screen. */
	private TwitterLoginActivity login(String answer)
	{
		TwitterManager.connectTwitter();
		// Built from the intent the game started, so the screen sees the extras the game put in
		// it.
		TwitterLoginActivity screen = Robolectric.buildActivity(TwitterLoginActivity.class,
				shadowOf(mGame).getNextStartedActivity()).setup().get();
		// The screen's WebView is the first child of its content view.
		WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		Uri authorize = Uri.parse(shadowOf(page).getLastLoadedUrl());
		assertTrue(authorize.toString().startsWith(OAuthDialogWrapper.AUTHORIZE_URL));
		// The callback echoes the request token taken from the authorize URL, and answer appends
		// either an oauth_verifier or a denial.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				CALLBACK + "?oauth_token=" + authorize.getQueryParameter("oauth_token") + answer);
		// Runs the main-looper work queued by the callback before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private Token connect() throws Exception
	{
		assertTrue(login("&oauth_verifier=approved").isFinishing());
		assertEquals("onTwitterLoggedIn", Engine.next());
		// The access token is saved as a string that Token.parse reads back; an empty default is
		// used when none is saved.
		return Token.parse(mGame.getSharedPreferences("twitter", 0).getString("access_token", ""));
	}

	@Test
	public void approvedLoginIsVerifiedSavedAndTold() throws Exception
	{
		Token saved = connect();
		assertTrue(TwitterService.isAccessToken(saved.getToken(), saved.getSecret()));
		assertEquals("Successfully logged in on Twitter", ShadowToast.getTextOfLatestToast());
		assertTrue(TwitterManager.isTwitterConnected());
	}

	@Test
	public void deniedLoginClosesAndSavesNothing() throws Exception
	{
		// Denied, the screen still finishes and no token is saved.
		assertTrue(login("&denied=yes").isFinishing());
		assertFalse(mGame.getSharedPreferences("twitter", 0).contains("access_token"));
		assertFalse(TwitterManager.isTwitterConnected());
	}

	@Test
	public void tokenIsRestoredByTheNextStart() throws Exception
	{
		connect();
		// The next start restores the token from the saved preferences.
		GameActivityTest.start();
		assertTrue(TwitterManager.isTwitterConnected());
	}

	@Test
	public void postTweets() throws Exception
	{
		Token token = connect();
		assertTrue(TwitterManager.postTwitter("Scored 10"));
		assertEquals("Updated Twitter status successfully", ShadowToast.getTextOfLatestToast());
		// The stub records each tweet under the token that posted it.
		assertEquals("Scored 10", TwitterService.getTweets(token.getToken()).get(0));
	}

	@Test
	public void followIsToldAndThenAnswered() throws Exception
	{
		connect();
		assertFalse(TwitterManager.isFollowingTwitterUser("cynetix"));
		TwitterManager.followTwitterUser("cynetix");
		assertEquals("onTwitterFollow cynetix", Engine.next());
		assertTrue(TwitterManager.isFollowingTwitterUser("cynetix"));
	}

	@Test
	public void notConnectedDoesNothing() throws Exception
	{
		// Without a token nothing is posted or followed, no login screen starts and the engine
		// hears nothing.
		assertFalse(TwitterManager.postTwitter("Scored 10"));
		assertFalse(TwitterManager.isFollowingTwitterUser("cynetix"));
		TwitterManager.followTwitterUser("cynetix");
		assertNull(shadowOf(mGame).getNextStartedActivity());
		assertNull(Engine.next());
	}
}
