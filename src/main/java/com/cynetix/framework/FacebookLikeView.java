/*
 * Shows a Facebook like box for the configured page in a WebView and closes itself once a
 * background poll finds that the user likes that page. onCreate starts a dedicated HandlerThread
 * whose handler calls FacebookManager.likesFacebookPage in a loop, while the WebView client shows
 * a spinner during each page load and reloads the like box after login or popup pages. When the
 * activity is destroyed, the poll thread is stopped and the native like callback is queued on the
 * GL thread.
 */
package com.cynetix.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.Util;

public class FacebookLikeView extends Activity 
{
	private final static int MESSAGE_CHECK = 0;
	private final static int InitialInterval = 1000;
	private final static int CheckInterval = 500;
	
	private WebView mWebView;
	private Handler mHandler;
	private ProgressDialog mSpinner;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Runs on its own thread, so each check, including the blocking Graph request inside
		// likesFacebookPage, stays off the main thread.
		HandlerThread checkThread = new HandlerThread("FacebookLikeCheck");
		checkThread.start();
		mHandler = new Handler(checkThread.getLooper()) 
		{
            // Overrides dispatchMessage, so only MESSAGE_CHECK does anything and every other
            // message is dropped.
            public void dispatchMessage(Message msg) 
            {
                if (msg.what == MESSAGE_CHECK) 
                {
                	// Clears any queued check first, so at most one chain of polling runs at a
                	// time.
                	removeMessages(MESSAGE_CHECK);
                	if (FacebookManager.likesFacebookPage() == true)
                	{
                		finish();
                	}
                	else
                	{
                		// Re-arms the poll: after a first check at about 1000 ms, the next ones
                		// run at about 1500 ms, 2000 ms and so on, each delayed further by its own
                		// request time.
                		this.sendEmptyMessageDelayed(MESSAGE_CHECK, CheckInterval);
                	}
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK, InitialInterval);
		
		// The spinner is not shown here; InnerWebViewClient shows it on every page start and
		// dismisses it on every page finish.
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
				
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new InnerWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Lets the plugin's script open windows such as the login popup; it needs JavaScript,
		// which is enabled on the line above.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		loadLikePage();
		setContentView(mWebView);
	}

	@Override
	protected void onDestroy()
	{
		// Stops the checks still pending. Runs on every close, liked or not. The native callback is
		// posted to the GL thread.
		mHandler.getLooper().quit();
		GameActivity.postOnGLThread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				FacebookManager.onFacebookLike();
			}
    	});
		super.onDestroy();
	}
	
	/**
	 * Builds the like box plugin URL from the page link and app id held by FacebookManager, plus
	 * the WebView's current size. Util.encodeUrl turns the Bundle into the query string.
	 */
	private void loadLikePage()	{
		Bundle params = new Bundle();
		FacebookManager facebookManager = FacebookManager.getInstance();
		params.putString("href", facebookManager.getFacebookPageLink());                                                                         
		params.putString("width", String.valueOf(mWebView.getWidth()));
		params.putString("height", String.valueOf(mWebView.getHeight()));
		params.putString("colorscheme", "light");   
		params.putString("show_faces", "true");
		params.putString("border_color", "");
		params.putString("stream", "true");
		params.putString("header", "false");
		params.putString("display", "touch");
		params.putString("appId", facebookManager.getFacebookAppId());

		mWebView.loadUrl("https://www.facebook.com/plugins/likebox.php?" + Util.encodeUrl(params));
	}

	private class InnerWebViewClient extends WebViewClient	{
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.i("FacebookManager", "pagestarted url: " + url);
			super.onPageStarted(view, url, favicon);
			
			mSpinner.show();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			Log.i("FacebookManager", "pagefinished url: " + url);
			super.onPageFinished(view, url);
			
			mSpinner.dismiss();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Log.i("FacebookManager", "url: " + url);
			
			// A URL containing either marker is not loaded; the like box is loaded again in its
			// place.
			if (url.contains("connect_to_external_page_widget_loggedin") || 
				url.contains("close_popup")) {
				// once Facebook's login or popup flow is done, reload the like box instead
				loadLikePage();
				return true;
			}
			
			// Returning false lets the WebView load any other URL itself.
			return false;
		}
		
	}
}
