package com.cynetix.framework;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TapjoyManager implements TapjoyNotifier, TapjoySpendPointsNotifier {
	private static TapjoyManager mInstance = null;
	private static boolean mInitialized = false;
	private static GameActivity mGame = null;
	private TapjoyManager()
	{
	}
	public static TapjoyManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new TapjoyManager();
		}
		return mInstance;
	}
	/**
	 * getInstance and init must both run before initTapjoy. It passes mGame to Tapjoy and
	 * registers mInstance as the points notifier.
	 */
	public void init(GameActivity game)
	{
		mGame = game;
	}
	
	/**
	 * Initialize TapJoy
	 * 
	 * @param tapKey
	 * @param tapKeySecret
	 */
	public static void initTapjoy(String tapKey, String tapKeySecret) {
		// A runtime failure leaves mInitialized false, which keeps offers and point checks
		// disabled.
		try {
			TapjoyConnect.requestTapjoyConnect(mGame, tapKey,
					tapKeySecret);
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(mInstance);
			mInitialized = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show the Tapjoy offers page if Tapjoy has been initialized.
	 */
	public static void showTapjoyOffers() {
		try {
			if (mInitialized)
				TapjoyConnect.getTapjoyConnectInstance().showOffers();

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-queries the point balance each time the activity resumes, once Tapjoy is initialized.
	 */
	public void onResume() {
		try {
			if (mInitialized)
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent when the request to get the application's points total from
	 * Tapjoy has failed.
	 * 
	 * @param error
	 */
	@Override
	public void getUpdatePointsFailed(String error) {

		Log.d("TapjoyError", error);
	}

	/**
	 * Sent when the application's points total has been received from
	 * Tapjoy. Any positive total is spent, and then reported to the game.
	 * 
	 * @param currencyName
	 *            :
	 *            The name of the currency that this request applies to.
	 * @param pointTotal
	 *            :
	 *            The total number of currency points.
	 */
	@Override
	public void getUpdatePoints(String currencyName, final int pointTotal) {
		// Totals of zero or less are ignored.
		if (pointTotal>0) {
			try {
				// Spending the whole total brings the balance back to zero, so the next query does
				// not hand out the same points again. The points reach the game only once the spend
				// succeeds, so a total that two queries both return is handed out once.
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(
						pointTotal, new TapjoySpendPointsNotifier() {

					@Override
					public void getSpendPointsResponse(String currencyName, int total) {
						GameActivity.postOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								getUpdatedTapjoyPoints(pointTotal);
								
							}
						});
					}

					@Override
					public void getSpendPointsResponseFailed(String error) {
						TapjoyManager.this.getSpendPointsResponseFailed(error);
					}
				});

			} catch (RuntimeException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Sent when the request to spend points has failed.
	 * 
	 * @param error
	 */
	@Override
	public void getSpendPointsResponseFailed(String error) {

		Log.d("TapjoyError", error);
	}

	/**
	 * Sent when the request to spend points has succeeded.
	 * 
	 * @param currencyName
	 *            :
	 *            The name of the currency that this response pertains to.
	 * @param pointTotal
	 *            :
	 *            The points total.
	 */
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {

		// Just Ignore this
	}
	/**
	 * Implemented in native code and only called on the GL thread.
	 */
	public static native void getUpdatedTapjoyPoints(int points);

}
