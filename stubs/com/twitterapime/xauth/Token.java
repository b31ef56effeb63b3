// Stand-in for Twitter API ME's OAuth token, a library that no registry serves.
package com.twitterapime.xauth;

import android.net.Uri;

public class Token
{
	private String mToken;
	private String mSecret;

	public Token(String token, String secret)
	{
		mToken = token;
		mSecret = secret;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getSecret()
	{
		return mSecret;
	}

	public static Token parse(String text)
	{
		Uri query = Uri.parse("?" + text);
		return new Token(query.getQueryParameter("oauth_token"), query.getQueryParameter("oauth_token_secret"));
	}

	@Override
	public String toString()
	{
		return "oauth_token=" + Uri.encode(mToken) + "&oauth_token_secret=" + Uri.encode(mSecret);
	}
}
