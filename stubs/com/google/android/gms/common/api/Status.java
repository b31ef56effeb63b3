// Stand-in for Google Play services' status, which no registry here serves.
package com.google.android.gms.common.api;

public class Status {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private int mCode;

	public Status(int code) {
		mCode = code;
	}

	public boolean isSuccess() {
		return mCode == SUCCESS;
	}
}
