// Stand-in for the Tapjoy SDK's points notifier, which no registry serves.
package com.tapjoy;

public interface TapjoyNotifier
{
	public void getUpdatePoints(String currencyName, int pointTotal);

	public void getUpdatePointsFailed(String error);
}
