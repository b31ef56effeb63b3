// Stand-in for the old Facebook Android SDK's client, and behind it Facebook's sign-in and Graph
// service, which can't be had here. The service's state (issued tokens, each user's posts and
// liked pages) lives in memory; likePage, a test's own call, is a person liking a page on facebook.com.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	public static final int AUTHORIZE_ACTIVITY_CODE = 32665;
	public static final String LOGIN_ACTIVITY = "com.facebook.katana.ProxyAuth";
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private static final HashMap<String, JSONArray> mLikes = new HashMap<String, JSONArray>();
	private static final HashMap<String, List<Bundle>> mPosts = new HashMap<String, List<Bundle>>();
	private static String mLastToken = null;

	private String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private DialogListener mAuthListener = null;

	public interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public interface ServiceListener
	{
	}

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		mAuthListener = listener;
		Intent login = new Intent().setClassName("com.facebook.katana", LOGIN_ACTIVITY)
				.putExtra("client_id", mAppId).putExtra("scope", String.join(",", permissions));
		activity.startActivityForResult(login, AUTHORIZE_ACTIVITY_CODE);
	}

	/**
	 * The data intent is ignored here: any RESULT_OK answer mints a random token valid for 60
	 * days, whereas the SDK reads the token and expiry from the sign-in activity's extras.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != AUTHORIZE_ACTIVITY_CODE || mAuthListener == null)
		{
			return;
		}
		DialogListener listener = mAuthListener;
		mAuthListener = null;
		if (resultCode != Activity.RESULT_OK)
		{
			listener.onCancel();
			return;
		}
		synchronized (Facebook.class)
		{
			mAccessToken = UUID.randomUUID().toString();
			mLastToken = mAccessToken;
			mLikes.put(mAccessToken, new JSONArray());
			mPosts.put(mAccessToken, new ArrayList<Bundle>());
		}
		mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	/**
	 * Does nothing in this stub; the SDK's call can ask the installed Facebook app to refresh a
	 * token nearing expiry.
	 */
	public void extendAccessTokenIfNeeded(Context context, ServiceListener listener)
	{
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		List<Bundle> posts;
		synchronized (Facebook.class)
		{
			posts = mPosts.get(mAccessToken);
		}
		if (!"feed".equals(action) || posts == null)
		{
			listener.onError(new DialogError("Unknown dialog or session: " + action));
			return;
		}
		Bundle post = new Bundle(parameters);
		post.putString("post_id", UUID.randomUUID().toString());
		posts.add(post);
		listener.onComplete(new Bundle(post));
	}

	public String request(String graphPath)
	{
		JSONArray likes;
		synchronized (Facebook.class)
		{
			likes = mLikes.get(mAccessToken);
		}
		try
		{
			if (!"me/likes".equals(graphPath) || likes == null)
			{
				return new JSONObject().put("error",
						new JSONObject().put("message", "Unknown path or token: " + graphPath)).toString();
			}
			return new JSONObject().put("data", likes).toString();
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The person who logged in last likes a page on facebook.com. */
	public static synchronized void likePage(String name, String id) throws JSONException
	{
		mLikes.get(mLastToken).put(new JSONObject().put("name", name).put("id", id));
	}

	/** What the person who logged in last has posted to their feed. */
	public static synchronized List<Bundle> getPosts()
	{
		return mPosts.get(mLastToken);
	}
}
