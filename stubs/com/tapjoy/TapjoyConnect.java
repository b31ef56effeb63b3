// Stand-in for the Tapjoy SDK's connection, an offer service that can't be had here: the point
// balance lives in memory, and only completeOffer, a test's own call, credits it.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

public class TapjoyConnect
{
	public static final String CURRENCY = "points";
	public static final String OFFER_WALL = "com.tapjoy.OFFER_WALL";

	private static TapjoyConnect mInstance = null;
	private static int mBalance = 0;

	private Context mContext;
	private String mAppId;

	private TapjoyConnect(Context context, String appId)
	{
		mContext = context;
		mAppId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		mInstance = new TapjoyConnect(context, appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return mInstance;
	}

	/** An offer completed on Tapjoy's side. */
	public static synchronized void completeOffer(int points)
	{
		mBalance += points;
	}

	public void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints(CURRENCY, mBalance);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
	{
		synchronized (TapjoyConnect.class)
		{
			if (amount > mBalance)
			{
				notifier.getSpendPointsResponseFailed("Balance too low");
				return;
			}
			mBalance -= amount;
		}
		notifier.getSpendPointsResponse(CURRENCY, mBalance);
	}

	public void showOffers()
	{
		Intent offers = new Intent(OFFER_WALL).putExtra("app_id", mAppId);
		mContext.startActivity(offers);
	}
}
