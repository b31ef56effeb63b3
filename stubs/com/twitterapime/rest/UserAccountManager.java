// Stand-in for Twitter API ME's account manager, a library that no registry serves; it answers
// from the in-memory TwitterService.
package com.twitterapime.rest;

import com.twitterapime.TwitterService;

import java.io.IOException;

public class UserAccountManager
{
	private Credential mCredential;

	private UserAccountManager(Credential credential)
	{
		mCredential = credential;
	}

	public static UserAccountManager getInstance(Credential credential)
	{
		return new UserAccountManager(credential);
	}

	public boolean verifyCredential() throws IOException
	{
		return TwitterService.isAccessToken(mCredential.mAccessToken.getToken(), mCredential.mAccessToken.getSecret());
	}

	/** The user's token, once the service knows it. */
	String getVerifiedToken() throws IOException
	{
		if (!verifyCredential())
		{
			throw new SecurityException("401: not authorized");
		}
		return mCredential.mAccessToken.getToken();
	}

	public void follow(UserAccount account) throws IOException
	{
		TwitterService.getFollows(getVerifiedToken()).add(account.mUserName);
	}

	public boolean isFollowing(UserAccount account) throws IOException
	{
		return TwitterService.getFollows(getVerifiedToken()).contains(account.mUserName);
	}
}
