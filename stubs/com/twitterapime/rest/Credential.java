// Stand-in for Twitter API ME's credential, a library that no registry serves.
package com.twitterapime.rest;

import com.twitterapime.xauth.Token;

public class Credential
{
	Token mAccessToken;

	public Credential(String consumerKey, String consumerSecret, Token accessToken)
	{
		mAccessToken = accessToken;
	}
}
