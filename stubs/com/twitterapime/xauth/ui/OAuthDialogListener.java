// Stand-in for Twitter API ME's OAuth login listener, a library that no registry serves.
package com.twitterapime.xauth.ui;

import com.twitterapime.xauth.Token;

public interface OAuthDialogListener
{
	public void onAuthorize(Token accessToken);

	public void onAccessDenied(String message);

	public void onFail(String errorCode, String message);
}
