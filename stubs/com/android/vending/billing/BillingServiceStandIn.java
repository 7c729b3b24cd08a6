// Stand-in for the Google Play Store's in-app billing service (the far end of IInAppBillingService).
// It answers unpaid: billing is supported, nothing is owned, and a purchase does not complete (getBuyIntent answers
// 1, the buyer cancelled, since no store screen exists here to pay on). Only a test's own call setPaid(sku) makes
// a SKU paid: it is then owned (listed by getPurchases, purchase token "standin:<sku>", empty signature) until it
// is consumed.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServiceStandIn implements IInAppBillingService
{
	public static final BillingServiceStandIn INSTANCE = new BillingServiceStandIn();
	private static final String TOKEN_PREFIX = "standin:";
	private static final Set<String> paid = ConcurrentHashMap.newKeySet();

	/** Called by a test: the SKU counts as bought and is owned until consumed. */
	public static void setPaid(String sku)
	{
		paid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try
		{
			for (String sku : paid)
			{
				data.add(new JSONObject().put("packageName", packageName).put("productId", sku).put("purchaseState", 0)
						.put("purchaseToken", TOKEN_PREFIX + sku).toString());
				signatures.add("");
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		// 8: item not owned
		return purchaseToken.startsWith(TOKEN_PREFIX) && paid.remove(purchaseToken.substring(TOKEN_PREFIX.length())) ? 0 : 8;
	}
}
