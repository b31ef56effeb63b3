package com.cynetix.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play Store reports it: its JSON data and the store's signature of that data.
 */
public class Purchase {
	final String mOriginalJson;
	final String mSignature;
	private String mSku;
	private String mToken;

	public Purchase(String json, String signature) throws JSONException {
		mOriginalJson = json;
		mSignature = signature;
		JSONObject data = new JSONObject(json);
		mSku = data.getString("productId");
		mToken = data.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}
}
