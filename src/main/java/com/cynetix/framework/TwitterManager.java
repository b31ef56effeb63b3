/*
 * Manages a Twitter credential for the game as a lazily created singleton. init stores the
 * consumer key, secret and callback URL, and rebuilds the credential from a token saved in the
 * "twitter" preferences. login launches TwitterLoginActivity, which hands the token to onLoggedIn;
 * that method verifies it, saves it and notifies native code. The static methods called from
 * native code go through mInstance, so getInstance and init must have run first. isLoggedIn
 * verifies the credential over the network on every call.
 */
package com.cynetix.framework;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.twitterapime.rest.Credential;
import com.twitterapime.rest.TweetER;
import com.twitterapime.rest.UserAccount;
import com.twitterapime.rest.UserAccountManager;
import com.twitterapime.search.Tweet;
import com.twitterapime.xauth.Token;

public class TwitterManager 
{
	private static final String PREF_NAME = "twitter";
    private static final String PREF_ACCESS_TOKEN = "access_token";
	
	private static TwitterManager mInstance = null;
	
	private GameActivity mGame = null;
	private String mConsumerKey = null;
	private String mConsumerSecret = null;
	private String mCallbackURL;
	private Credential mCredential = null;
		
	private TwitterManager()
	{
	}
	
	public static TwitterManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new TwitterManager();
		}
		return mInstance;
	}
	
	public void init(final GameActivity game, final String consumerKey, final String consumerSecret, final String callbackURL)
	{
		mGame = game;
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
		// Clears any earlier credential, so only a saved token restores a login.
		mCredential = null;
		mCallbackURL = callbackURL;
		
		//see if we have saved authentication token from a previous session
		SharedPreferences preferences = mGame.getSharedPreferences(PREF_NAME, 0);
		if (preferences.contains(PREF_ACCESS_TOKEN))
		{
			String savedToken = preferences.getString(PREF_ACCESS_TOKEN, "");
			// A stored empty string leaves mCredential null, so the user counts as logged out.
			if (savedToken.isEmpty() == false)
			{
				Token accessToken = Token.parse(savedToken);
				mCredential = new Credential(mConsumerKey, mConsumerSecret, accessToken);
			}
		}
	}
	
	public void showMessage(final String message)
	{
		// The toast is shown on the UI thread, so any thread may call showMessage.
		mGame.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	Toast.makeText(mGame, message, Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	public String getConsumerKey()
	{
		return mConsumerKey;
	}
	
	public String getConsumerSecret()
	{
		return mConsumerSecret;
	}

	public String getCallbackURL()
	{
		return mCallbackURL;
	}
	
	public void login()
	{
		final Intent twitterActivity = new Intent(mGame.getApplicationContext(), TwitterLoginActivity.class);
		mGame.startActivity(twitterActivity);
	}
	
	public void onLoggedIn(final Token accessToken)
	{
		// The credential is kept even when verification returns false or throws, so later calls
		// still try it.
		mCredential = new Credential(mConsumerKey, mConsumerSecret, accessToken);
		final UserAccountManager uam = UserAccountManager.getInstance(mCredential);
		try
		{
			// The token is saved and native code notified only when verification returns true; a
			// false result shows no message.
			if (uam.verifyCredential() == true)
			{
				SharedPreferences preferences = mGame.getSharedPreferences(PREF_NAME, 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(PREF_ACCESS_TOKEN, accessToken.toString());
				editor.commit();
				showMessage("Successfully logged in on Twitter");
				onTwitterLoggedIn();
			}
		}
		catch (Exception e)
		{
			showMessage("Error while logging in on Twitter");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false with no credential; otherwise it makes a network call, and any exception also
	 * gives false.
	 */
	public boolean isLoggedIn()
	{
		if (mCredential == null)
		{
			return false;
		}
		final UserAccountManager uam = UserAccountManager.getInstance(mCredential);
		try
		{
			return uam.verifyCredential();
		}
		catch (Exception e)
		{
		}
		return false;
	}
		
	public boolean updateStatus(final String text)
	{
		// When not logged in, starts the login activity and returns false without posting.
		if (isLoggedIn() == false)
		{
			login();
			return false;
		}
		else
		{
			try
			{
				UserAccountManager uam = UserAccountManager.getInstance(mCredential);
				TweetER tweeter = TweetER.getInstance(uam);
				tweeter.post(new Tweet(text));
				showMessage("Updated Twitter status successfully");
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showMessage("Error while updating Twitter status");
			}
		}
		return false;
	}
	
	public boolean isFollowing(final String username)
	{
		if (isLoggedIn() == false)
		{
			return false;
		}
		else
		{
			try
			{
				UserAccountManager uam = UserAccountManager.getInstance(mCredential);
				UserAccount acc = new UserAccount(username);
				return uam.isFollowing(acc);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void follow(final String username)
	{
		if (isLoggedIn() == false)
		{
			login();
		}
		else
		{
			try
			{
				UserAccountManager uam = UserAccountManager.getInstance(mCredential);
				UserAccount acc = new UserAccount(username);
				uam.follow(acc);
				// Native code is notified only after follow returns without throwing.
				onTwitterFollow(username);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void connectTwitter()
	{
		mInstance.login();
	}
	
	public static boolean isTwitterConnected()
	{
		return mInstance.isLoggedIn();
	}
	
	/**
	 * Checks verification here and again inside updateStatus, so a post makes two verification
	 * requests.
	 */
	public static boolean postTwitter(final String text)
	{
		if (isTwitterConnected() == false)
		{
			return false;
		}
		else
		{
			return mInstance.updateStatus(text);
		}
	}
	
	public static boolean isFollowingTwitterUser(final String username)
	{
		if (isTwitterConnected() == false)
		{
			return false;
		}
		else
		{
			return mInstance.isFollowing(username);
		}
	}
	
	public static void followTwitterUser(final String username)
	{
		// Unlike follow, it returns quietly without starting a login when not connected.
		if (isTwitterConnected() == false)
		{
			return;
		}
		else
		{
			mInstance.follow(username);
		}
	}
	
	public static native void onTwitterLoggedIn();
	public static native void onTwitterFollow(final String username);
}
