/*
 * Records the callbacks the Java code makes toward the native engine during tests. Robolectric
 * shadows replace each native static callback with a method that logs the call and queues it as
 * text. A test reads the queue in arrival order through next, which keeps the main looper running
 * so posted work can produce the callbacks.
 */
package com.cynetix.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the native engine in the tests: a shadow of each class that declares its callbacks
 * records every call, and a test takes them in order with next().
 */
public class Engine
{
	/**
	 * Static, so it outlives each test; tests call clear to drop calls left over from earlier
	 * ones. It is a blocking queue because callbacks can come from the GL thread as well as the
	 * main thread.
	 */
	private static final BlockingQueue<String> mCalls = new LinkedBlockingQueue<String>();

	static void heard(String call)
	{
		System.out.println("engine heard: " + call);
		mCalls.add(call);
	}

	/** The next callback, running the UI thread meanwhile; null when none comes in 3 seconds. */
	public static String next() throws InterruptedException
	{
		// 60 rounds of a 50 ms wait give the 3-second limit; each round first runs whatever is
		// queued on the main looper.
		for (int i = 0; i < 60; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			String call = mCalls.poll(50, TimeUnit.MILLISECONDS);
			if (call != null)
			{
				return call;
			}
		}
		return null;
	}

	public static void clear()
	{
		mCalls.clear();
	}

	@Implements(GameActivity.class)
	public static class ShadowGameActivity extends ShadowActivity
	{
		@Implementation
		protected static void onTransactionComplete(String productId, int status)
		{
			heard("onTransactionComplete " + productId + " " + status);
		}

		@Implementation
		protected static void onInAppDetailsFetched()
		{
			heard("onInAppDetailsFetched");
		}
	}

	@Implements(TapjoyManager.class)
	public static class ShadowTapjoyManager
	{
		@Implementation
		protected static void getUpdatedTapjoyPoints(int points)
		{
			heard("getUpdatedTapjoyPoints " + points);
		}
	}

	@Implements(FacebookManager.class)
	public static class ShadowFacebookManager
	{
		@Implementation
		protected static void onFacebookLoggedIn()
		{
			heard("onFacebookLoggedIn");
		}

		@Implementation
		protected static void onFacebookPost()
		{
			heard("onFacebookPost");
		}

		@Implementation
		protected static void onFacebookLike()
		{
			heard("onFacebookLike");
		}
	}

	@Implements(TwitterManager.class)
	public static class ShadowTwitterManager
	{
		@Implementation
		protected static void onTwitterLoggedIn()
		{
			heard("onTwitterLoggedIn");
		}

		@Implementation
		protected static void onTwitterFollow(String username)
		{
			heard("onTwitterFollow " + username);
		}
	}

	@Implements(ScoreManager.class)
	public static class ShadowScoreManager
	{
		@Implementation
		protected static void onScoreLoaded(int score)
		{
			heard("onScoreLoaded " + score);
		}

		@Implementation
		protected static void onAchievementsLoaded()
		{
			heard("onAchievementsLoaded");
		}
	}
}
