// Stand-in for Google Play's in-app billing v3 AIDL interface com.android.vending.billing.IInAppBillingService,
// which the Play Store app serves to apps that bind "com.android.vending.billing.InAppBillingService.BIND".
// Only the methods that IabHelper calls. Stub.asInterface hands back the binder itself when a test gave bindService
// one that implements this interface; otherwise (there is no Play Store here, and Robolectric connects an unknown
// service with a null binder) it hands back BillingServiceStandIn, which answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		public static IInAppBillingService asInterface(IBinder obj)
		{
			// A null binder gives BillingServiceStandIn here; the AIDL-generated Stub returns
			// null.
			return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : BillingServiceStandIn.INSTANCE;
		}
	}
}
