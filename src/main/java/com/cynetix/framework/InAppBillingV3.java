/*
 * Drives in-app purchases through IabHelper and reports each outcome to
 * GameActivity.onTransactionComplete as a product id plus a numeric status. Callers first register
 * product ids with a uniqueness flag, then call init. Once setup succeeds, init queries owned
 * purchases, re-announcing unique ones and consuming the rest. A purchase started by
 * addInappBuyRequest is reported at once when the product is unique; otherwise it is consumed
 * first and reported from the consume callback. fetchProductsInfo refreshes the cached Inventory
 * that getProductPrice reads. The activity must forward onActivityResult so the purchase flow can
 * complete.
 */
package com.cynetix.framework;

import android.content.Intent;
import android.util.Log;

import com.cynetix.framework.util.IabHelper;
import com.cynetix.framework.util.IabResult;
import com.cynetix.framework.util.Inventory;
import com.cynetix.framework.util.Purchase;
import com.cynetix.framework.util.SkuDetails;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class InAppBillingV3 implements InAppImplementation {
	private IabHelper mHelper;
	private GameActivity mGame;
	private String mKey;
	/**
	 * Set to true only when setup succeeds; buy and fetch requests check it.
	 */
	private boolean mInitialized;
	/**
	 * Ids in the order they were added, passed unchanged to the inventory query; duplicates are
	 * kept.
	 */
	private List<String> mProductIds;
	/**
	 * Unique ids are reported without being consumed. Any id that is missing or false is treated
	 * as consumable.
	 */
	private Hashtable<String, Boolean> mProductUniqueness;
	/**
	 * Null until an inventory query succeeds; each later successful query replaces it.
	 */
	private Inventory mInventory;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Does no billing work; init must run before any purchase.
	 */
	public InAppBillingV3(GameActivity game, String key) {
		mGame = game;
		mKey = key;
		mHelper = null;
		mInventory = null;
		mConsumeFinishedListener = null;
		mPurchaseFinishedListener = null;
		mGotInventoryListener = null;
		mInitialized = false;
		mProductIds = new LinkedList<String>();
		mProductUniqueness=new Hashtable<String, Boolean>();
	}

	@Override
	public void addInAppProductId(String productId, boolean unique) {
		mProductIds.add(productId);
		// Adding an id again overwrites its uniqueness flag. Ids must be added before the product
		// query runs to be included in it.
		mProductUniqueness.put(productId, unique);
	}

	@Override
	public void addInappBuyRequest(final String productId) {
		// While the helper is busy with another async call, the request is dropped and nothing is
		// reported for it.
		if ((mHelper == null) || (!mHelper.isAsyncInProgress())) {
			// Before setup succeeds, or after onDestroy cleared the helper, the request ends at
			// once with status 3 for that id.
			if ((!mInitialized) || (mHelper == null)) {
				Log.i("IabHelper", "initialized: "+mInitialized+", mHelper: "+mHelper);
				GameActivity.postOnGLThread(new Runnable() {

					@Override
					public void run() {
						GameActivity.onTransactionComplete(productId,
								3);

					}
				});

			} else {
				// The wait dialog shown here is hidden by the purchase listener or the consume
				// listener.
				GameActivity.showWaitDialog();
				GameActivity.post(new Runnable() {

					@Override
					public void run() {
						mHelper.launchPurchaseFlow(mGame, productId,
								RC_REQUEST, mPurchaseFinishedListener);

					}
				});

			}
		}
	}

	@Override
	public void fetchProductsInfo() {
		// Does nothing, and reports nothing, unless setup has succeeded and the helper is idle.
		if (mInitialized && mHelper != null && !mHelper.isAsyncInProgress()) {
			GameActivity.post(new Runnable() {

				@Override
				public void run() {
					mHelper.queryInventoryAsync(true, mProductIds,
							new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {
									// On failure mInventory keeps its previous value and no
									// notification is posted.
									if (result.isSuccess()) {
										mInventory = inventory;
										GameActivity
												.postOnGLThread(new Runnable() {

													@Override
													public void run() {
														GameActivity
																.onInAppDetailsFetched();

													}
												});
									}
								}

							});

				}
			});

		}
	}

	@Override
	public String getProductPrice(String productId) {
		// Returns null when setup has not succeeded, no inventory is cached, or the id has no
		// details; an unregistered id, for example, gives null.
		String price = null;
		if (mInitialized && mInventory != null
				&& mInventory.hasDetails(productId)) {
			SkuDetails details = mInventory.getSkuDetails(productId);
			Log.i("IabHelper", "SkuDetails: "+details);
			price = details.getPrice();
		}
		return price;
	}

	@Override
	public boolean hasProductsInfo() {
		// True after any successful inventory query, including the one init starts, not only after
		// fetchProductsInfo.
		return mInitialized && mInventory != null;
	}

	@Override
	public void init() {
		mHelper = new IabHelper(mGame, mKey);
		mHelper.enableDebugLogging(true);
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result,
					final Purchase purchase) {

				// When no purchase is given, the id falls back to an empty string.
				final String id = purchase == null ? "" : purchase.getSku();
				// On failure the dialog is hidden and status 2 is reported.
				if (result.isFailure()) {
					// Handle error
					GameActivity.hideWaitDialog();
					GameActivity.postOnGLThread(new Runnable() {

						@Override
						public void run() {
							GameActivity.onTransactionComplete(id,
									2);
						}
					});
				} else {
					// A unique product is reported with status 0 and left unconsumed, so it stays
					// owned. Any other product is consumed, and the consume listener reports the
					// result.
					Boolean unique = mProductUniqueness.get(id);
					if (unique != null && unique) {					
						GameActivity.hideWaitDialog();
						GameActivity.postOnGLThread(new Runnable() {

							@Override
							public void run() {
								GameActivity.onTransactionComplete(id,
										0);
							}  
						});	
					}else {				
							// The listener field is read when this callback runs, which is after
							// init has assigned it below.
							mHelper.consumeAsync(purchase,
									mConsumeFinishedListener);
						}
					}

				}
			};

		
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(final Purchase purchase,
					IabResult result) {
				GameActivity.hideWaitDialog();
				final String id = purchase == null ? "" : purchase.getSku();
				// Success gives status 0 and failure gives status 2; the dialog is hidden in both
				// cases.
				final int status = result.isSuccess() ? 0
						: 2;
				GameActivity.postOnGLThread(new Runnable() {

					@Override
					public void run() {
						GameActivity.onTransactionComplete(id, status);
					}
				});

			}
		};
		// Runs after setup succeeds to restore purchases the account already owns.
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					final Inventory inventory) {
				if (!result.isFailure()) {
					mInventory = inventory;
					List<Purchase> allPurchases = inventory.getAllPurchases();
					final List<Purchase> uniqueItems = new ArrayList<Purchase>();
					final List<Purchase> toConsume= new ArrayList<Purchase>();
					// Sorts purchases by uniqueness flag; SKUs that were never registered are sent
					// to consumption.
					for (Purchase p : allPurchases) {
						Boolean unique = mProductUniqueness.get(p.getSku());
						if (unique != null && unique) {
							uniqueItems.add(p);
						} else {
							toConsume.add(p);
						}
					}
					if (!uniqueItems.isEmpty()) {
						// Each owned unique item is reported with status 4.
						GameActivity.postOnGLThread(new Runnable() {

							@Override
							public void run() {
								for (Purchase p : uniqueItems) {
									GameActivity.onTransactionComplete(p.getSku(),
											4);
								}
								
							}
						});


					}
					if (!toConsume.isEmpty()) {
						mHelper.consumeAsync(toConsume,
								new IabHelper.OnConsumeMultiFinishedListener() {

									@Override
									public void onConsumeMultiFinished(
											final List<Purchase> purchases,
											final List<IabResult> results) {
										GameActivity.postOnGLThread(new Runnable() {

											@Override
											public void run() {
												// The results list lines up with the purchases list
												// by index; only purchases that were consumed
												// successfully are reported, with status 4.
												for (int i = 0; i < purchases.size(); i++) {
													IabResult result = results.get(i);
													if (result.isSuccess()) {
														GameActivity.onTransactionComplete(purchases.get(i).getSku(),
																4);
													}
												}
												
											}
										});
										
									}

								});

					}
				}

			}
		};
		// Setup runs asynchronously. If it fails, mInitialized stays false, so buy requests report
		// status 3 and fetches do nothing.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {
					mInitialized = true;
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} else {
					mInitialized = false;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Guards against calls before init or after onDestroy, when the helper is null.
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			// After disposal, buy requests report status 3 and fetches do nothing, but a cached
			// inventory still supplies prices.
			mHelper = null;
		}

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

}
