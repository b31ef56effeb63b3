package com.cynetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Google Play Games for GooglePlayGamesImplementation. The quiet connect in
 * onStart only keeps its failure; a sign-in the player asks for resolves it with Google's sign-in
 * screen, whose result comes back through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		public void onSignInFailed();

		public void onSignInSucceeded();
	}

	/**
	 * Request code of the sign-in screen.
	 */
	public static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GoogleApiClient mClient = null;
	private GameHelperListener mListener = null;
	private ConnectionResult mConnectionResult = null;
	private boolean mUserInitiated = false;

	/**
	 * clients: 1 is the games client, the only one this helper connects.
	 */
	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		mClient.connect();
	}

	public void onStop() {
		mClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiated = true;
		if (mConnectionResult != null) {
			resolveConnectionResult();
		} else {
			mClient.connect();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			mClient.connect();
		} else {
			mUserInitiated = false;
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mConnectionResult = null;
		mUserInitiated = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnectionResult = result;
		if (mUserInitiated) {
			resolveConnectionResult();
		}
	}

	private void resolveConnectionResult() {
		if (!mConnectionResult.hasResolution()) {
			mUserInitiated = false;
			mListener.onSignInFailed();
			return;
		}
		try {
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			mClient.connect();
		}
	}
}
