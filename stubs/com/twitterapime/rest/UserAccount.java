// Stand-in for Twitter API ME's user account, a library that no registry serves.
package com.twitterapime.rest;

public class UserAccount
{
	String mUserName;

	public UserAccount(String userName)
	{
		mUserName = userName;
	}
}
