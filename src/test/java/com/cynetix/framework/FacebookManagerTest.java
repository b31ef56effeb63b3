/*
 * Tests the Facebook connection from the engine's side. The engine's calls are played as static
 * FacebookManager calls, and the login screen is answered by feeding a result back to the
 * activity. The tests then read the callbacks the engine would receive through Engine. Each test
 * starts a fresh game and clears the callbacks left from startup. The like-view tests drive the
 * view's background check looper by hand to control when it sees a like.
 */
package com.cynetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.android.Facebook;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
	private GameActivity mGame;

	@Before
	public void startGame() throws Exception
	{
		mGame = GameActivityTest.start().get();
		// Cleared after start so that only the callbacks of the test itself are read.
		Engine.clear();
	}

	/** The engine asks to connect, and the person answers the login screen. */
	private void login(int result)
	{
		FacebookManager.connectFacebook();
		// The connect request is posted to the UI thread, so the looper must run before the login
		// activity has started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(mGame).getNextStartedActivityForResult().intent;
		assertEquals(Facebook.LOGIN_ACTIVITY, login.getComponent().getClassName());
		// The result goes through the activity's onActivityResult, which forwards it to
		// FacebookManager.
		shadowOf(mGame).receiveResult(login, result, new Intent());
	}

	private void connect() throws Exception
	{
		login(Activity.RESULT_OK);
		assertEquals("onFacebookLoggedIn", Engine.next());
	}

	/** The like view's handler, whose looper runs the checks. */
	private static Handler checks(ActivityController<FacebookLikeView> view) throws Exception
	{
		// Reflection reaches the private handler so the test can drive its looper directly.
		Field handler = FacebookLikeView.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		return (Handler) handler.get(view.get());
	}

	@Test
	public void connectSavesTheSessionAndTellsTheEngine() throws Exception
	{
		connect();
		assertNotNull(mGame.getPreferences(Context.MODE_PRIVATE).getString("facebook_access_token", null));
		// An expiry of 0 would mean nothing was saved; the test needs a positive value.
		assertTrue(mGame.getPreferences(Context.MODE_PRIVATE).getLong("facebook_access_expires", 0) > 0);
		assertTrue(FacebookManager.isFacebookConnected());
	}

	@Test
	public void cancelledLoginSendsNothing() throws Exception
	{
		login(Activity.RESULT_CANCELED);
		// next waits its full timeout here, because no callback is expected.
		assertNull(Engine.next());
		assertFalse(FacebookManager.isFacebookConnected());
	}

	@Test
	public void sessionIsRestoredByTheNextStart() throws Exception
	{
		connect();
		// A second launch must restore the saved session with no new login.
		GameActivityTest.start();
		assertTrue(FacebookManager.isFacebookConnected());
	}

	@Test
	public void postCarriesTheGameSettingsAndTheText() throws Exception
	{
		// Posting is refused while not connected, and succeeds after connecting.
		assertFalse(FacebookManager.postFacebook("Scored 10"));
		connect();
		assertTrue(FacebookManager.postFacebook("Scored 10"));
		assertEquals("onFacebookPost", Engine.next());
		Bundle post = Facebook.getPosts().get(0);
		// The expected values are the settings the activity reads from its manifest meta-data, and
		// the post's description is the text passed in.
		assertEquals("app-id", post.getString("app_id"));
		assertEquals("https://www.facebook.com/game-page", post.getString("link"));
		assertEquals("https://example.com/icon.png", post.getString("picture"));
		assertEquals("Game", post.getString("name"));
		assertEquals("Play the game", post.getString("caption"));
		assertEquals("Scored 10", post.getString("description"));
	}

	@Test
	public void likeViewClosesOnceThePageIsLiked() throws Exception
	{
		connect();
		FacebookManager.likeFacebookPage();
		shadowOf(Looper.getMainLooper()).idle();
		Intent like = shadowOf(mGame).getNextStartedActivity();
		ActivityController<FacebookLikeView> view = Robolectric.buildActivity(FacebookLikeView.class, like).setup();
		WebView webView = (WebView) ((ViewGroup) view.get().findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url.startsWith("https://www.facebook.com/plugins/likebox.php?"));
		assertTrue(url.contains("href=" + URLEncoder.encode("https://www.facebook.com/game-page", "UTF-8")));
		assertTrue(url.contains("appId=app-id"));

		// The checks make Graph requests, so they run off the main thread.
		Looper checks = checks(view).getLooper();
		assertNotEquals(Looper.getMainLooper(), checks);
		// 1500 ms of checks with no like leave the view open.
		shadowOf(checks).idleFor(Duration.ofMillis(1500));
		assertFalse(view.get().isFinishing());
		Facebook.likePage("Game Page", "page-id");
		// After the like, another 500 ms of checks is enough for the view to finish itself.
		shadowOf(checks).idleFor(Duration.ofMillis(500));
		assertTrue(view.get().isFinishing());
		view.destroy();
		// The engine hears about the like only after the view is destroyed.
		assertEquals("onFacebookLike", Engine.next());
	}

	@Test
	public void backingOutOfTheLikeViewStopsTheChecks() throws Exception
	{
		connect();
		// Built without an intent, then closed by the person before any like.
		ActivityController<FacebookLikeView> view = Robolectric.buildActivity(FacebookLikeView.class).setup();
		view.get().finish();
		view.pause().stop().destroy();
		// No check may still be pending once the view is destroyed.
		assertFalse(checks(view).hasMessages(0));
		// Closing the view still reports onFacebookLike to the engine.
		assertEquals("onFacebookLike", Engine.next());
	}

	@Test
	public void likesPageOnlyWhenNameAndIdBothMatch() throws Exception
	{
		assertFalse(FacebookManager.likesFacebookPage());
		connect();
		// A page that matches on only one of name and id does not count as liked.
		Facebook.likePage("Game Page", "other-id");
		Facebook.likePage("Other Page", "page-id");
		assertFalse(FacebookManager.likesFacebookPage());
		Facebook.likePage("Game Page", "page-id");
		assertTrue(FacebookManager.likesFacebookPage());
	}
}
