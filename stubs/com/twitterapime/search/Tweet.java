// Stand-in for Twitter API ME's tweet, a library that no registry serves.
package com.twitterapime.search;

public class Tweet
{
	private String mText;

	public Tweet(String text)
	{
		mText = text;
	}

	public String getText()
	{
		return mText;
	}
}
