// Stand-in for Google Play services' API client, which no registry here serves: it connects only
// for a player who has signed in on Google's sign-in screen (Games.signIn, a test's own call).
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
	public static final String SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
			mClient = new GoogleApiClient(callbacks, listener);
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private String mPlayerId = null;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
		mCallbacks = callbacks;
		mFailedListener = listener;
	}

	public void connect() {
		mPlayerId = Games.getSignedInPlayerId();
		if (mPlayerId != null) {
			mCallbacks.onConnected(null);
		} else {
			mFailedListener.onConnectionFailed(new ConnectionResult(new Intent(SIGN_IN)));
		}
	}

	public void disconnect() {
		mPlayerId = null;
	}

	public boolean isConnected() {
		return mPlayerId != null;
	}

	/** The connected player, or an IllegalStateException as the real client gives when not connected. */
	public String getPlayerId() {
		if (mPlayerId == null) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return mPlayerId;
	}
}
