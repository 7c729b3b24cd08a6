package com.ralnevan.ww.android.bank.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the billing service's INAPP_PURCHASE_DATA JSON and its
 * signature, kept unmodified for the bank's receipt check.
 */
public class Purchase
{
	private final String data;
	private final String signature;
	private final String sku;
	private final String token;

	Purchase(String data, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(data);
		this.data = data;
		this.signature = signature;
		this.sku = json.optString("productId");
		this.token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getData()
	{
		return data;
	}

	public String getSignature()
	{
		return signature;
	}

	String getSku()
	{
		return sku;
	}

	String getToken()
	{
		return token;
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo: " + data;
	}
}
