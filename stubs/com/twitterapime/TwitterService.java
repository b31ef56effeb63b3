// Stand-in for Twitter's service behind the Twitter API ME stand-ins, which can't be had here: the
// tokens it issued, and each user's follows and tweets, live in memory.
package com.twitterapime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class TwitterService
{
	private static final HashMap<String, String> mRequestTokens = new HashMap<String, String>();
	private static final HashMap<String, String> mAccessTokens = new HashMap<String, String>();
	private static final HashMap<String, Set<String>> mFollows = new HashMap<String, Set<String>>();
	private static final HashMap<String, List<String>> mTweets = new HashMap<String, List<String>>();

	/** Issues a request token to a known consumer: { token, secret }. */
	public static synchronized String[] issueRequestToken(String consumerKey, String consumerSecret)
			throws IOException
	{
		if (consumerKey == null || consumerKey.isEmpty() || consumerSecret == null || consumerSecret.isEmpty())
		{
			throw new IOException("401: consumer key and secret required");
		}
		String token = UUID.randomUUID().toString();
		mRequestTokens.put(token, UUID.randomUUID().toString());
		return new String[] { token, mRequestTokens.get(token) };
	}

	/** Trades a request token that a person approved for an access token: { token, secret }. */
	public static synchronized String[] issueAccessToken(String requestToken, String verifier)
			throws IOException
	{
		if (mRequestTokens.remove(requestToken) == null || verifier == null || verifier.isEmpty())
		{
			throw new IOException("401: invalid request token or verifier");
		}
		String token = UUID.randomUUID().toString();
		mAccessTokens.put(token, UUID.randomUUID().toString());
		mFollows.put(token, new HashSet<String>());
		mTweets.put(token, new ArrayList<String>());
		return new String[] { token, mAccessTokens.get(token) };
	}

	public static synchronized boolean isAccessToken(String token, String secret)
	{
		return secret != null && secret.equals(mAccessTokens.get(token));
	}

	public static synchronized Set<String> getFollows(String accessToken)
	{
		return mFollows.get(accessToken);
	}

	public static synchronized List<String> getTweets(String accessToken)
	{
		return mTweets.get(accessToken);
	}
}
