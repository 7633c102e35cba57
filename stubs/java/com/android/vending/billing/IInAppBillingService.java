package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in for the Google Play billing service's interface (in-app billing version 3), in
 * process: the service that binds for it is an IBinder that implements this interface. Only
 * the calls that IabHelper makes.
 */
public interface IInAppBillingService
{
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
