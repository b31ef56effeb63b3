/*
 * Holds a query's results keyed by SKU, so a later entry with the same SKU replaces the earlier
 * one.
 */
package com.cynetix.framework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a query found: the owned purchases and the listed products' details.
 */
public class Inventory {
	private HashMap<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();
	private HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return mDetails.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mDetails.get(sku);
	}

	/**
	 * Returns a new list, so changes to it do not affect the inventory.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}

	void addSkuDetails(SkuDetails details) {
		mDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
