package com.ralnevan.ww.android.bank.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app items that the user owns, as the billing service listed them.
 */
public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** Returns the owned purchase of the given SKU, or null if it is not owned. */
	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase)
	{
		purchases.put(purchase.getSku(), purchase);
	}
}
