/*
 * Contract for an in-app purchase backend: activity lifecycle hooks, product registration with a
 * uniqueness flag, price lookup and purchase requests.
 */
package com.cynetix.framework;

import android.content.Intent;

public interface InAppImplementation {
	public void init();
	public void onPause();
	public void onResume();
	public void onStart();
	public void onStop();
	public void onDestroy();
	public void fetchProductsInfo();
	public void addInAppProductId(String id, boolean uniqueItem);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void addInappBuyRequest(String productId);
	public boolean hasProductsInfo();
	public String getProductPrice(String productId);
}
