// Stand-in for Twitter API ME's OAuth login, a library that no registry serves: the library's side
// of the exchange with the service; a subclass shows the pages.
package com.twitterapime.xauth.ui;

import android.net.Uri;

import com.twitterapime.TwitterService;
import com.twitterapime.xauth.Token;

import java.io.IOException;

public abstract class OAuthDialogWrapper
{
	public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	protected String mConsumerKey;
	protected String mConsumerSecret;
	protected String mCallbackUrl;
	protected OAuthDialogListener mOAuthListener;

	public void setConsumerKey(String consumerKey)
	{
		mConsumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret)
	{
		mConsumerSecret = consumerSecret;
	}

	public void setCallbackUrl(String callbackUrl)
	{
		mCallbackUrl = callbackUrl;
	}

	public void setOAuthListener(OAuthDialogListener listener)
	{
		mOAuthListener = listener;
	}

	public abstract void login();

	/** Gets a request token and gives the page where the person approves it. */
	protected String getAuthorizeUrl() throws IOException
	{
		String[] token = TwitterService.issueRequestToken(mConsumerKey, mConsumerSecret);
		return AUTHORIZE_URL + "?oauth_token=" + Uri.encode(token[0]);
	}

	protected Token getAccessToken(String requestToken, String verifier) throws IOException
	{
		String[] token = TwitterService.issueAccessToken(requestToken, verifier);
		return new Token(token[0], token[1]);
	}
}
