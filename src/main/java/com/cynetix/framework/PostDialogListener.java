package com.cynetix.framework;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Listens to the feed dialog that postFacebook opens. Only a completed post, one with a post id,
 * notifies the native side; errors and cancel send nothing.
 */
public class PostDialogListener implements Facebook.DialogListener
{
	@Override
	public void onComplete(Bundle values)
	{
		if (values.getString("post_id") != null)
		{
			GameActivity.postOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					FacebookManager.onFacebookPost();
				}
			});
		}
	}

	@Override
	public void onFacebookError(FacebookError error)
	{
	}

	@Override
	public void onError(DialogError e)
	{
	}

	@Override
	public void onCancel()
	{
	}
}
