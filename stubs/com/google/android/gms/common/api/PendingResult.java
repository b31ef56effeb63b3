// Stand-in for Google Play services' pending result, which no registry here serves: the result is
// known at once and handed to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(mResult);
	}
}
