/*
 * Parses one product's details JSON and keeps its SKU and display price.
 */
package com.cynetix.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the Play Store lists them.
 */
public class SkuDetails {
	private String mSku;
	private String mPrice;

	/**
	 * A missing productId or price throws JSONException, which queryInventoryAsync reports as a
	 * bad response.
	 */
	SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		mSku = details.getString("productId");
		mPrice = details.getString("price");
	}

	String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + mSku + " " + mPrice;
	}
}
