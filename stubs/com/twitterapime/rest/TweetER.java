// Stand-in for Twitter API ME's tweet poster, a library that no registry serves; it posts to the
// in-memory TwitterService.
package com.twitterapime.rest;

import com.twitterapime.TwitterService;
import com.twitterapime.search.Tweet;

import java.io.IOException;

public class TweetER
{
	private UserAccountManager mManager;

	private TweetER(UserAccountManager manager)
	{
		mManager = manager;
	}

	public static TweetER getInstance(UserAccountManager manager)
	{
		return new TweetER(manager);
	}

	public Tweet post(Tweet tweet) throws IOException
	{
		TwitterService.getTweets(mManager.getVerifiedToken()).add(tweet.getText());
		return tweet;
	}
}
