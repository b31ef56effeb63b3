// Stand-in for the old Facebook Android SDK's Graph error, which can't be had here.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
