package com.cynetix.framework;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.twitterapime.xauth.ui.OAuthDialogWrapper;

import java.io.IOException;

/**
 * Shows Twitter's OAuth pages in the given WebView. The login ends when the WebView is sent to the
 * callback URL; the listener always hears the outcome later, never from inside login itself.
 */
public class TwitterWebViewWrapper extends OAuthDialogWrapper
{
	private WebView mWebView;
	
	public TwitterWebViewWrapper(WebView webView)
	{
		mWebView = webView;
	}
	
	@Override
	public void login()
	{
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (mCallbackUrl != null && url.startsWith(mCallbackUrl))
				{
					onCallback(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		try
		{
			mWebView.loadUrl(getAuthorizeUrl());
		}
		catch (final IOException e)
		{
			mWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					mOAuthListener.onFail("request_token", e.getMessage());
				}
			});
		}
	}
	
	private void onCallback(Uri callback)
	{
		String verifier = callback.getQueryParameter("oauth_verifier");
		if (verifier != null)
		{
			try
			{
				mOAuthListener.onAuthorize(getAccessToken(callback.getQueryParameter("oauth_token"), verifier));
			}
			catch (IOException e)
			{
				mOAuthListener.onFail("access_token", e.getMessage());
			}
		}
		else if (callback.getQueryParameter("denied") != null)
		{
			mOAuthListener.onAccessDenied("The user denied access");
		}
		else
		{
			mOAuthListener.onFail("callback", "No verifier in " + callback);
		}
	}
}
