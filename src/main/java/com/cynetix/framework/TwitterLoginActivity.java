/*
 * Hosts the Twitter OAuth login in a WebView, using the consumer key, secret and callback URL from
 * TwitterManager. When authorization succeeds, the token is passed to TwitterManager.onLoggedIn;
 * on success, denial or failure the activity closes through a handler.
 */
package com.cynetix.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.twitterapime.xauth.Token;
import com.twitterapime.xauth.ui.OAuthDialogListener;

public class TwitterLoginActivity extends Activity implements OAuthDialogListener
{
	private static Handler mHandler = null;
	private final int HANDLER_FINISH = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WebView webView = new WebView(this);
		setContentView(webView);
		
		TwitterManager tm = TwitterManager.getInstance();
		TwitterWebViewWrapper pageWrapper = new TwitterWebViewWrapper(webView);
		pageWrapper.setConsumerKey(tm.getConsumerKey());
		pageWrapper.setConsumerSecret(tm.getConsumerSecret());
		pageWrapper.setCallbackUrl(tm.getCallbackURL());
		pageWrapper.setOAuthListener(this);
		pageWrapper.login();
		
		// The handler is bound to the creating thread's looper, so finish runs there whatever
		// thread a listener callback arrives on.
		mHandler = new Handler() 
		{
            public void handleMessage(Message msg) 
            {
                switch (msg.what) 
                {
                case HANDLER_FINISH:
                	finish();
                	break;
                }
            }
        };
	}
	
	@Override
	public void onAuthorize(Token accessToken)
	{
		// onLoggedIn verifies the credential over the network on this callback's thread before the
		// finish message is sent.
		TwitterManager.getInstance().onLoggedIn(accessToken);
		mHandler.sendEmptyMessage(HANDLER_FINISH);
	}

	@Override
	public void onAccessDenied(String message)
	{
		// Closes without informing TwitterManager, so no credential is stored.
		mHandler.sendEmptyMessage(HANDLER_FINISH);
	}

	@Override
	public void onFail(String errCode, String message)
	{
		mHandler.sendEmptyMessage(HANDLER_FINISH);
	}
}
