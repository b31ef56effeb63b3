/*
 * Wraps the Facebook SDK session for the game. All of its state is static, and init must run
 * first: it stores the game activity and page details, creates the Facebook object and restores
 * the token and expiry from the activity's private preferences. connectFacebook authorizes with
 * publish_actions, saves the new token and signals native code on the GL thread. postFacebook
 * opens a feed dialog, and likeFacebookPage starts FacebookLikeView, which polls likesFacebookPage
 * until the page is liked. onActivityResult must be forwarded so that authorization can complete.
 */
package com.cynetix.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookManager
{
	private final static String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private final static String FACEBOOK_ACCESS_EXPIRES = "facebook_access_expires";
	
	/**
	 * The instance has no fields of its own; the instance and static methods all read the same
	 * static fields below.
	 */
	private static FacebookManager mInstance = null;
	
	private static GameActivity mGame = null;
	private static Facebook mFacebook = null;
	private static String mFacebookPageName = "";
	private static String mFacebookPageId = "";
	private static String mAppId = "";
	private static String mLink = "";
	private static String mPicture = "";
	private static String mName = "";
	private static String mCaption = "";
	
	private FacebookManager()
	{
	}
	
	public static FacebookManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new FacebookManager();
		}
		return mInstance;
	}
	
	public void onResume() 
	{
		if (mFacebook != null)
		{
			// Passes no listener, so the outcome of the token extension is not reported.
			mFacebook.extendAccessTokenIfNeeded(mGame, null);
		}
	}
	
	public void init(final GameActivity game, 
					 final String facebookPageName,
					 final String facebookPageId,
					 final String appId, 
					 final String link, 
					 final String picture, 
					 final String name, 
					 final String caption)
	{
		mGame = game;
		mFacebookPageName = facebookPageName;
		mFacebookPageId = facebookPageId;
		mAppId = appId;
		mLink = link;
		mPicture = picture;
		mName = name;
		mCaption = caption;
		
		// Each call creates a new session object, replacing any earlier one together with its
		// token.
		mFacebook = new Facebook(appId);
		
		SharedPreferences prefs = game.getPreferences(Context.MODE_PRIVATE);
		String access_token = prefs.getString(FACEBOOK_ACCESS_TOKEN, null);
		// A stored expiry of 0 is treated as absent and the SDK's default is kept; likewise a
		// missing token is not set.
		long expires = prefs.getLong(FACEBOOK_ACCESS_EXPIRES, 0);
		if(access_token != null) 
		{
			mFacebook.setAccessToken(access_token);
		}
		if(expires != 0) 
		{
			mFacebook.setAccessExpires(expires);
		}
	}
	
	public String getFacebookPageLink()
	{
		return mLink;
	}
	
	public String getFacebookAppId()
	{
		return mAppId;
	}
	
	public static void connectFacebook()
	{
		if (mFacebook != null)
		{
			// The authorize dialog is handed to GameActivity.post instead of running on the
			// caller's thread.
			GameActivity.post(new Runnable() 
    		{
				@Override
				public void run() 
				{
					mFacebook.authorize(mGame, new String[] { "publish_actions" }, new Facebook.DialogListener() 
					{
				        @Override
				        public void onComplete(Bundle values) 
				        {
				    		SharedPreferences.Editor editor = mGame.getPreferences(Context.MODE_PRIVATE).edit();
				    		editor.putString(FACEBOOK_ACCESS_TOKEN, mFacebook.getAccessToken());
				    		editor.putLong(FACEBOOK_ACCESS_EXPIRES, mFacebook.getAccessExpires());
				    		// commit writes synchronously, so the token is saved before native
				    		// code learns of the login.
				    		editor.commit();
							
				    		GameActivity.postOnGLThread(new Runnable() 
				        	{
								@Override
								public void run() 
								{
									onFacebookLoggedIn();
								}
				        	});
				        }
				 
				        // Errors and cancellation are ignored, so native code gets no callback in
				        // those cases.
				        @Override
				        public void onFacebookError(FacebookError error) 
				        {
				        }
				 
				        @Override
				        public void onError(DialogError e) 
				        {
				        }
				 
				        @Override
				        public void onCancel() 
				        {
				        }	
				    });
				}
    		});	
		}
	}
	
	public static boolean isFacebookConnected()
	{
		if (mFacebook == null)
		{
			return false;
		}
		return mFacebook.isSessionValid();
	}
		
	public static boolean postFacebook(final String message)
	{
		// Returns false with no dialog when there is no valid session. true means only that the
		// dialog was queued, not that anything was posted.
		if (isFacebookConnected() == false)
		{
			return false;
		}
		else
		{
			GameActivity.post(new Runnable() 
			{
				@SuppressWarnings("deprecation")
				@Override
				public void run() 
				{
					Bundle params = new Bundle();
					params.putString("app_id", mAppId);
					params.putString("redirect_uri", mLink);
					params.putString("link", mLink);
					params.putString("picture", mPicture);
					params.putString("name", mName);
					params.putString("caption", mCaption);
					params.putString("description", message);
					
					mFacebook.dialog(mGame, "feed", params, new PostDialogListener());
				}
			});
			
			return true;
		}
	}
	
	public static void likeFacebookPage()
	{
		GameActivity.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				Intent likeActivity = new Intent(mGame.getApplicationContext(), FacebookLikeView.class);
				mGame.startActivity(likeActivity);
			}
		});
	}
	
	/**
	 * Blocking Graph request that FacebookLikeView runs on its poll thread. It returns true only
	 * when an entry in the data array matches both the page name and the page id. A missing field
	 * or any other failure throws, is printed, and gives false.
	 */
	public static boolean likesFacebookPage()
	{
		if (isFacebookConnected() == false)
		{
			return false;
		}
		else
		{
			try
			{
				String response = mFacebook.request("me/likes");
				JSONObject obj = Util.parseJson(response);
				JSONArray array = obj.getJSONArray("data");
				int numPages = array.length();
				for (int i = 0; i < numPages; i++)
				{
					obj = array.getJSONObject(i);
					String name = obj.getString("name");
					String id = obj.getString("id");
					if (name != null && id != null)
					{
						if (name.equals(mFacebookPageName) && id.equals(mFacebookPageId))
						{
							return true;
						}
					}
				}
				return false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Throws NullPointerException if init has not run, since mFacebook is still null.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
	
	public static native void onFacebookLoggedIn();
	public static native void onFacebookPost();
	public static native void onFacebookLike();
}
