// Stand-in for Google Play Games' players API, which no registry here serves.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		return client.getPlayerId();
	}
}
