/*
 * startSetup must connect to the billing service before any other call, since the other calls use
 * the service field it fills. queryInventoryAsync and consumeAsync run the blocking service calls
 * on a new thread and post their listeners to the main thread through handler. launchPurchaseFlow
 * stores its listener in purchaseListener and starts the purchase activity. The hosting activity
 * must pass its onActivityResult arguments to handleActivityResult, which hands the result to that
 * listener once and then clears it.
 */
package com.ralnevan.ww.android.bank.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.global.android.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Google Play in-app billing service (API version 3): binds to it,
 * lists the owned in-app items, starts a purchase and consumes a purchase.
 * Purchases are not verified here (no public key); the bank checks the receipt.
 * Listeners are called on the UI thread.
 */
public class IabHelper
{
	private static final String TAG = IabHelper.class.getSimpleName();

	/**
	 * Response codes from the billing service. Zero is success, and isSuccess checks for it.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, so they never clash with the service's non-negative
	 * responses.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	// request code of the purchase activity; other activity results are ignored
	private static final int REQUEST_CODE = 809;

	/**
	 * Holds the application context rather than the activity, so the helper does not keep the
	 * activity alive.
	 */
	private final Context context;
	/**
	 * Bound to the main looper, so listener calls posted through it run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected runs and again after a disconnect. queryPurchases,
	 * launchPurchaseFlow and consumeAsync dereference it directly.
	 */
	private IInAppBillingService service;
	/**
	 * Non-null only while a purchase activity is pending.
	 */
	private OnPurchaseFinishedListener purchaseListener;

	public IabHelper(Activity act)
	{
		this.context = act.getApplicationContext();
	}

	/** Binds to the billing service and checks that it supports in-app items. */
	public void startSetup(final OnSetupFinishedListener listener)
	{
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which bindService requires on Android 5.0
		// and later.
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				try
				{
					// A response of 0 means version 3 in-app billing is supported for this
					// package.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					// Any non-zero response is passed on as is, so it reads as a failure through
					// isFailure.
					listener.onSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
				}
				catch (RemoteException e)
				{
					Logger.error(TAG, "RemoteException while setting up in-app billing.", e);
					listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Clears the service so later calls see the dropped connection.
				service = null;
			}
		};
		// When bindService returns false, the listener is called right away on the caller's
		// thread. Otherwise it is called later from onServiceConnected.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Lists the owned in-app items on a background thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		new Thread(() -> {
			// The listener always receives this inventory, even on failure, so it may hold
			// purchases from pages read before the error.
			final Inventory inventory = new Inventory();
			IabResult result;
			try
			{
				result = queryPurchases(inventory);
			}
			catch (RemoteException e)
			{
				Logger.error(TAG, "RemoteException while refreshing inventory.", e);
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
			}
			catch (JSONException e)
			{
				Logger.error(TAG, "Error parsing JSON response while refreshing inventory.", e);
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
			}
			// A final copy of result, so the lambda can capture it.
			final IabResult finalResult = result;
			handler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
		}).start();
	}

	private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException
	{
		String continuationToken = null;
		do
		{
			// Each call returns one page, and a null token asks for the first page.
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = owned.getInt("RESPONSE_CODE");
			// A non-zero code ends the query with that code, and no further pages are read.
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists run in parallel, so signature i belongs to purchase data i.
			for (int i = 0; i < data.size(); i++)
			{
				// Purchase parses the JSON and throws JSONException on bad data. The inventory
				// keys by SKU, so a later purchase with the same SKU replaces an earlier one.
				inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			}
			// A missing or empty token ends the loop. For example, a first page carrying a token
			// leads to a second call with that token, and a second page without one stops the
			// loop.
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(continuationToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Starts the billing service's purchase activity for the SKU; its result
	 * reaches the listener through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, OnPurchaseFinishedListener listener, String extraData)
	{
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// The listener gets a null purchase, and purchaseListener is left unchanged.
				listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the activity starts, so that handleActivityResult can find the
			// listener.
			purchaseListener = listener;
			// REQUEST_CODE marks the result as this purchase's when it comes back through
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			Logger.error(TAG, "SendIntentException while launching purchase flow for sku " + sku, e);
			// No activity result will come for this purchase, so the pending listener is dropped.
			purchaseListener = null;
			listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			Logger.error(TAG, "RemoteException while launching purchase flow for sku " + sku, e);
			// getBuyIntent failed before the listener was stored, so there is nothing to clear.
			listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Hands the purchase activity's result to the purchase listener.
	 *
	 * @return true if the result was the purchase activity's, false otherwise.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false tells the caller the result belongs to another request, or that no
		// purchase is pending.
		if (requestCode != REQUEST_CODE || purchaseListener == null)
		{
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the callback, so each purchase result is delivered once and the listener
		// can start another purchase.
		purchaseListener = null;
		// A cancel maps to response 1 and a null purchase.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		}
		else if (resultCode != Activity.RESULT_OK || data == null)
		{
			listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		else
		{
			// A missing RESPONSE_CODE extra counts as success.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			}
			else if (purchaseData == null || signature == null)
			{
				// With no purchase data or signature, no Purchase can be built, so the call fails
				// as a bad response.
				listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
			}
			else
			{
				try
				{
					// The purchase keeps the raw data and signature for the receipt check.
					listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
				}
				catch (JSONException e)
				{
					Logger.error(TAG, "Failed to parse purchase data.", e);
					listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		}
		// Every purchase result, including failures, returns true because it was handled here.
		return true;
	}

	/** Consumes the purchase on a background thread, so that its SKU can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(() -> {
			IabResult result;
			try
			{
				// Uses the token read from the purchase JSON: "token", or else "purchaseToken".
				int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				// Any non-zero response is reported with that code and an error message naming the
				// SKU.
				result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
			}
			catch (RemoteException e)
			{
				Logger.error(TAG, "RemoteException while consuming " + purchase, e);
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
			}
			final IabResult finalResult = result;
			// Posted to the main thread like the other asynchronous results.
			handler.post(() -> listener.onConsumeFinished(purchase, finalResult));
		}).start();
	}

	/**
	 * Called once per startSetup, either synchronously when binding fails or from
	 * onServiceConnected.
	 */
	public interface OnSetupFinishedListener
	{
		void onSetupFinished(IabResult result);
	}

	/**
	 * On failure, the inventory may hold a partial list.
	 */
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * The purchase is null for every result except success.
	 */
	public interface OnPurchaseFinishedListener
	{
		void onPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The purchase comes first and the result second, the reverse of the other listeners.
	 */
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
