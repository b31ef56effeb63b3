// Stand-in for Google Play services' result callback, which no registry here serves.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	public void onResult(R result);
}
