// Stand-in for the Play Store's in-app billing service, version 3, which is not rebuilt: the
// interface IabHelper calls, and a binder that answers from memory. It answers unpaid: products,
// owned purchases and a paying buyer exist only where a test's own call sets them, and it holds no
// Google key, so the purchases it reports carry no valid signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {
	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
			throws RemoteException;

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static class Stub extends Binder implements IInAppBillingService {
		public static final String BUY = "com.android.vending.billing.PURCHASE";

		private final Context mContext;
		private final LinkedHashMap<String, String> mPrices = new LinkedHashMap<String, String>();
		private final LinkedHashMap<String, String> mOwned = new LinkedHashMap<String, String>();
		private boolean mPaying = false;
		private String mBuying = null;

		public Stub(Context context) {
			mContext = context;
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return (IInAppBillingService) binder;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** The game's developer lists a product in the Play Console. */
		public synchronized void addProduct(String sku, String price) {
			mPrices.put(sku, price);
		}

		/** The buyer owns the product: a purchase made and paid on the Play Store. */
		public synchronized void setOwned(String sku) throws JSONException {
			mOwned.put(sku, new JSONObject().put("productId", sku).put("packageName", mContext.getPackageName())
					.put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0).toString());
		}

		/** Whether the buyer pays on the buy screen. */
		public synchronized void setPaying(boolean paying) {
			mPaying = paying;
		}

		/** What the buy screen hands back once the buyer leaves it. */
		public synchronized Intent getBuyScreenResult() throws JSONException {
			Intent result = new Intent().putExtra("RESPONSE_CODE", 1);
			if (mPaying && mBuying != null) {
				setOwned(mBuying);
				result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", mOwned.get(mBuying))
						.putExtra("INAPP_DATA_SIGNATURE", "");
			}
			mBuying = null;
			return result;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
		}

		@Override
		public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
					if (mPrices.containsKey(sku)) {
						details.add(new JSONObject().put("productId", sku).put("type", type)
								.put("price", mPrices.get(sku)).toString());
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String payload) {
			Bundle answer = new Bundle();
			// 4: item unavailable; 7: item already owned.
			int response = !mPrices.containsKey(sku) ? 4 : mOwned.containsKey(sku) ? 7 : 0;
			answer.putInt("RESPONSE_CODE", response);
			if (response == 0) {
				mBuying = sku;
				Intent buy = new Intent(BUY).putExtra("productId", sku);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
			}
			return answer;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
			ArrayList<String> signatures = new ArrayList<String>();
			for (int i = 0; i < mOwned.size(); i++) {
				signatures.add("");
			}
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (String sku : mOwned.keySet()) {
				if (mOwned.get(sku).contains("\"" + purchaseToken + "\"")) {
					mOwned.remove(sku);
					return 0;
				}
			}
			// 8: item not owned.
			return 8;
		}
	}
}
