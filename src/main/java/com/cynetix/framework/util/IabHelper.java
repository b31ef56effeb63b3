/*
 * Binds to the Play Store billing service and wraps its calls for inventory, purchase and
 * consumption. startSetup has to deliver its result before the other calls are used, because they
 * all go through the bound service. Query and consume work on a new thread and post their result
 * to the main looper. A purchase starts the store's buy screen, and the result comes back through
 * handleActivityResult, which the activity must forward. The helper keeps one pending purchase at
 * a time, in mRequestCode and mPurchaseListener. It checks each new purchase against the RSA
 * public key given to the constructor.
 */
package com.cynetix.framework.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Speaks to Google Play's in-app billing service, version 3. Each async call runs off the UI thread
 * and reports on it; isAsyncInProgress is true meanwhile, and while the buy screen is up. A new
 * purchase counts only when its signature checks out with the key given here.
 */
public class IabHelper {
	/**
	 * Store response codes are zero or positive, so the helper's own codes are negative to keep
	 * the two apart.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/**
	 * Passed as the API version to every service call.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Results of the background threads are posted here so listeners run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * Volatile because the background threads and the UI thread both touch it, and a caller may
	 * read it from any thread.
	 */
	private volatile boolean mAsyncInProgress = false;
	/**
	 * Together with mPurchaseListener this marks the one purchase whose buy-screen result is
	 * awaited.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d("IabHelper", message);
		}
	}

	/**
	 * The listener hears once: on the main thread when the service connects, or synchronously
	 * before this method returns if binding is refused. The result counts as success only when
	 * isBillingSupported answers 0.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Stored before the support check so the other calls can use it once setup
				// succeeds.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, "Billing supported: " + response);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
				}
				logDebug("Setup: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Stays null until the system reconnects the service.
				mService = null;
			}
		};
		// The package is set explicitly so the intent binds only to the Play Store's billing
		// service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Clearing the listener means a buy result that arrives later is no longer claimed by
	 * handleActivityResult.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * With querySkuDetails false, moreSkus is never read, so the one-argument overload can pass
	 * null. On failure the listener still gets the inventory, which holds whatever was added
	 * before the error.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					String packageName = mContext.getPackageName();
					// A null continuation token asks for the first page of owned items only.
					Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; i < purchases.size(); i++) {
						// Purchase data and signatures are paired by index in the two lists.
						inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
					}
					if (querySkuDetails && !moreSkus.isEmpty()) {
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
						for (String json : details.getStringArrayList("DETAILS_LIST")) {
							inventory.addSkuDetails(new SkuDetails(json));
						}
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
				} catch (JSONException | RuntimeException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, e.toString());
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared before the listener runs, so the listener can start
						// the next call.
						mAsyncInProgress = false;
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * If the store refuses the buy intent or it cannot be sent, the listener hears at once with no
	 * purchase. Otherwise the flag stays set until handleActivityResult. The developer payload is
	 * an empty string.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		mAsyncInProgress = true;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				mAsyncInProgress = false;
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			// Recorded only after the store accepts, so a refused request leaves no pending
			// purchase.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RemoteException e) {
			mAsyncInProgress = false;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, e.toString()), null);
		}
	}

	/**
	 * Reads the buy screen's result. Returns false for other request codes.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase is claimed only if the code matches and a purchase is still pending; the
		// activity can then pass the result on elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		mAsyncInProgress = false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before notifying, so a second result with the same code returns false.
		mPurchaseListener = null;
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// A non-OK result, missing data, or data without purchase JSON are all reported as a user
		// cancel.
		if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed"), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (verify(purchase)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} else {
				// A purchase that fails the check is still passed to the listener, along with the
				// failure code.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for " + purchase.getSku()), purchase);
			}
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, e.toString()), null);
		}
		return true;
	}

	private boolean verify(Purchase purchase) {
		try {
			// The key is decoded from Base64 X.509 form on every check. Any exception, such as a
			// malformed key or a missing signature, is caught below and counts as failed.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signature covers the exact JSON text, which is why Purchase keeps the original
			// string.
			signature.update(purchase.mOriginalJson.getBytes("UTF-8"));
			return signature.verify(Base64.decode(purchase.mSignature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		consumeAsync(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsync(purchases, null, listener);
	}

	/**
	 * Purchases are consumed one at a time, in list order, and results line up with them by index;
	 * the single-listener path reads index 0. An empty list gives the multi listener two empty
	 * lists.
	 */
	private void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener single,
			final OnConsumeMultiFinishedListener multi) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					try {
						// A non-zero store response is kept as a failed result, and the loop
						// carries on with the rest.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						results.add(new IabResult(response, "Consumed " + purchase.getSku() + ": " + response));
					} catch (RemoteException e) {
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()));
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAsyncInProgress = false;
						if (single != null) {
							single.onConsumeFinished(purchases.get(0), results.get(0));
						} else {
							multi.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}
}
