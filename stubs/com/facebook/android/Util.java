// Stand-in for the old Facebook Android SDK's Util, which can't be had here.
package com.facebook.android;

import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	public static String encodeUrl(Bundle parameters)
	{
		StringBuilder query = new StringBuilder();
		try
		{
			for (String key : parameters.keySet())
			{
				if (query.length() > 0)
				{
					query.append('&');
				}
				query.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
			}
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		return query.toString();
	}

	/**
	 * Only an "error" object raises FacebookError here; the SDK's parseJson also treats a bare
	 * false answer as failure.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
		{
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
