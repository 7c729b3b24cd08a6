/*
 * Runs one in-app purchase of a single credit item and reports the outcome to a
 * NgCoreActions.ResultCallback. The constructor stores the item, forwards activity results to
 * IabHelper, builds three listeners and creates the IabHelper. startSetup() then sets up billing
 * and queries the inventory. If the item is not owned, the purchase flow is launched. After a
 * successful purchase, or when the item is already owned, the receipt is POSTed to the bank's
 * credit endpoint and handled by ReceiptResponseHandler. That handler consumes the purchase when
 * the bank accepts it or rejects it with code 121. consumeListener then chooses the final status
 * from the purchaseCompleted and receiptRejected flags.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.bank.iab.IabHelper;
import com.ralnevan.ww.android.bank.iab.IabResult;
import com.ralnevan.ww.android.bank.iab.Inventory;
import com.ralnevan.ww.android.bank.iab.Purchase;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonStringEntity;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper
{

    private final static String TAG         = InAppPurchaseHelper.class.getSimpleName();

    /**
     * These package-private fields are read by ReceiptResponseHandler, which consumes the purchase
     * and responds through this helper.
     */
    IabHelper                        iabHelper;
    final int                        requestCode   = 809;
    BankCreditItem                   creditItem;
    IabHelper.QueryInventoryFinishedListener inventoryListener;
    IabHelper.OnPurchaseFinishedListener     purchaseListener;
    IabHelper.OnConsumeFinishedListener      consumeListener;
    NgCoreActions.ResultCallback callback;
    private Activity             activity;

    /**
     * Becomes true only when the purchase flow succeeds in this session. It lets consumeListener
     * answer "200" for a new purchase and "205" for an item that was already owned and found by
     * the inventory query.
     */
    private boolean purchaseCompleted = false;
    /**
     * Set by ReceiptResponseHandler when the bank answers with code 121; consumeListener then
     * responds "404" even though consumption succeeded.
     */
    boolean receiptRejected   = false;

    /**
     * creditItemInfo is read for the keys sku, price, value and currency. A missing key yields
     * null from HashMap.get.
     */
    InAppPurchaseHelper(Activity act, HashMap<String, String> creditItemInfo, NgCoreActions.ResultCallback resultCallback)
    {
        this.activity = act;
        this.callback = resultCallback;
        this.creditItem = new BankCreditItem();
        this.creditItem.setSku(creditItemInfo.get("sku"));
        this.creditItem.setPrice(creditItemInfo.get("price"));
        this.creditItem.setValue(creditItemInfo.get("value"));
        this.creditItem.setCurrency(creditItemInfo.get("currency"));

        // Every activity result is handed to IabHelper so it can finish a purchase flow. iabHelper
        // is assigned at the end of this constructor; the listener reads it only when a result
        // arrives.
        RalnevanWebManager.setResultListener(new RalnevanWebManager.ActivityResultListener()
        {
            @Override
            public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
            {
                iabHelper.handleActivityResult(requestCode, resultCode, data);
            };
        });

        // Runs after setup, with the owned purchases. It either launches a purchase or resends the
        // receipt of an item that is already owned.
        inventoryListener = new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public final void onQueryInventoryFinished(final IabResult result, final Inventory inventory)
            {
                Logger.debug(TAG, "Query inventory finished.");

                final JSONObject response = new JSONObject();
                // On a failed query the code responds "500" and returns, so neither a purchase nor
                // a bank request follows.
                if (result.isFailure())
                {
                    final String error = "Failed to query inventory: " + result;
                    Logger.error(TAG, error);
                    try
                    {
                        response.put("error", error);
                        callback.respond("500", response);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                    return;
                }

                Logger.debug(TAG, "Query inventory was successful.");

                // A non-null purchase means the SKU is owned and was not consumed, so its receipt
                // is sent again without buying.
                final Purchase purchase = inventory.getPurchase(creditItem.getSku());

                // launch a purchase unless the item is already owned; an owned item's receipt is sent instead
                if (purchase == null)
                {
                    Logger.debug(TAG, "Launching purchase flow for " + creditItem.getSku());
                    // Purchases the SKU as an "inapp" item with an empty developer payload; the
                    // result arrives in purchaseListener.
                    iabHelper.launchPurchaseFlow(activity, creditItem.getSku(), "inapp", purchaseListener, "");
                }
                else
                {
                    // create credit API request
                    try
                    {
                        // A random 128-bit number in base 36, at most 25 characters, because 36^25
                        // exceeds 2^128. It is sent as storvisitid and also passed to
                        // newClientFactory.
                        String storVisitId = new BigInteger(128, new SecureRandom()).toString(36);

                        JSONObject receipt = new JSONObject();
                        receipt.put("data", purchase.getData());
                        receipt.put("signature", purchase.getSignature());
                        // The receipt is nested as a JSON string inside the body, not as an
                        // object.
                        String receiptStr = receipt.toString();

                        JSONObject item = new JSONObject();
                        item.put("sku", creditItem.getSku());
                        item.put("quantity", 1);

                        JSONObject json = new JSONObject();
                        // For example, sku "gems_100", value "100" and currency "USD" give the
                        // comment "gems_100 - 100 USD".
                        json.put("comment", creditItem.getSku() + " - " + creditItem.getValue() + " " + creditItem.getCurrency());
                        json.put("item", item);
                        json.put("receipt", receiptStr);
                        json.put("os", "Android");
                        json.put("storvisitid", storVisitId);
                        json.put("retry", 0);
                        JsonStringEntity entity = new JsonStringEntity(json.toString());

                        RalnevanHttpClient challengeClient = RalnevanImpl.getInstance().newClientFactory(storVisitId).createClient(2);
                        // The base URL comes from the configured environment and the app key. The
                        // request then goes to bank/credit relative to it.
                        challengeClient.setBaseUrl(UrlBuilder.bankUrl(RalnevanImpl.getInstance().getAppConfig().getEnvironment(), RalnevanImpl.getInstance().getAppKey()));

                        HttpRequest httpRequest = new HttpRequest();
                        httpRequest.setMethod("POST");
                        httpRequest.setPath("bank/credit");
                        httpRequest.setBody(entity);

                        // Receipt ResponseHandler
                        challengeClient.execute(httpRequest, new ReceiptResponseHandler(InAppPurchaseHelper.this, challengeClient, httpRequest, purchase));

                    }
                    catch (final UnsupportedEncodingException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                    catch (final InvalidCredentialsConfigurationException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                }
            }
        };

        // Reports a cancelled or failed purchase directly. A successful purchase sends the receipt
        // to the bank, and the bank's answer decides the rest.
        purchaseListener = new IabHelper.OnPurchaseFinishedListener()
        {
            @Override
            public final void onPurchaseFinished(final IabResult result, final Purchase purchase)
            {
                Logger.debug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                final JSONObject response = new JSONObject();

                // Response code 1 is checked before isFailure() so that it is reported as "404"
                // rather than the generic "401".
                if (result.getResponse() == 1)
                {
                    final String error = "Purchase is canceled: " + result;
                    Logger.error(TAG, error);
                    try
                    {
                        response.put("error", error);
                        callback.respond("404", response);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                }
                else if (result.isFailure())
                {
                    final String error = "Error purchasing: " + result;
                    Logger.error(TAG, error);
                    try
                    {
                        response.put("error", error);
                        callback.respond("401", response);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                }
                else
                {
                    Logger.debug(TAG, "Purchase successful.");

                    // Set before the receipt is sent, so that consumption after the bank accepts
                    // it reports "200".
                    purchaseCompleted = true;

                    // create credit API request
                    try
                    {
                        // Builds the same request body as the already-owned branch of
                        // inventoryListener, with its own random storvisitid.
                        String storeVisitId = new BigInteger(128, new SecureRandom()).toString(36);

                        JSONObject receipt = new JSONObject();
                        receipt.put("data", purchase.getData());
                        receipt.put("signature", purchase.getSignature());
                        String receiptStr = receipt.toString();

                        JSONObject item = new JSONObject();
                        item.put("sku", creditItem.getSku());
                        item.put("quantity", 1);

                        JSONObject json = new JSONObject();
                        json.put("comment", creditItem.getSku() + " - " + creditItem.getValue() + " " + creditItem.getCurrency());
                        json.put("item", item);
                        json.put("receipt", receiptStr);
                        json.put("os", "Android");
                        json.put("storvisitid", storeVisitId);
                        json.put("retry", 0);
                        JsonStringEntity entity = new JsonStringEntity(json.toString());

                        RalnevanHttpClient challengeClient = RalnevanImpl.getInstance().newClientFactory(storeVisitId).createClient(2);
                        challengeClient.setBaseUrl(UrlBuilder.bankUrl(RalnevanImpl.getInstance().getAppConfig().getEnvironment(), RalnevanImpl.getInstance().getAppKey()));

                        HttpRequest httpRequest = new HttpRequest();
                        httpRequest.setMethod("POST");
                        httpRequest.setPath("bank/credit");
                        httpRequest.setBody(entity);

                        // Receipt ResponseHandler
                        challengeClient.execute(httpRequest, new ReceiptResponseHandler(InAppPurchaseHelper.this, challengeClient, httpRequest, purchase));
                    }
                    catch (final UnsupportedEncodingException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                    catch (final InvalidCredentialsConfigurationException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                }
            }
        };

        // Last step of the flow. A successful consume responds with an empty JSON object: "404" if
        // the bank rejected the receipt, "200" after a new purchase, and "205" when an owned item
        // was resent. A failed consume responds "403" with the error.
        consumeListener = new IabHelper.OnConsumeFinishedListener()
        {
            @Override
            public final void onConsumeFinished(final Purchase purchase, final IabResult result)
            {
                Logger.debug(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                final JSONObject response = new JSONObject();

                if (result.isSuccess())
                {
                    if (receiptRejected)
                    {
                        callback.respond("404", response);
                    }
                    else if (purchaseCompleted)
                    {
                        callback.respond("200", response);
                    }
                    else
                    {
                        callback.respond("205", response);
                    }

                    Logger.debug(TAG, "Consumption successful. Provisioning.");
                }
                else
                {
                    final String error = "Error while consuming: " + result;
                    Logger.error(TAG, error);
                    try
                    {
                        response.put("error", error);
                        callback.respond("403", response);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                }
                Logger.debug(TAG, "End consumption flow.");
            }
        };

        Logger.debug(TAG, "Creating IAB helper.");
        iabHelper = new IabHelper(act);
    }

    /**
     * Entry point once the helper is constructed. A setup failure responds "406" and stops, and a
     * successful setup leads to the inventory query.
     */
    final void startSetup()
    {
        Log.d(TAG, "Starting setup.");
        this.iabHelper.startSetup(new IabHelper.OnSetupFinishedListener()
        {
            @Override
            public final void onSetupFinished(final IabResult result)
            {
                Log.d(TAG, "Setup finished.");

                final JSONObject response = new JSONObject();
                if (!result.isSuccess())
                {
                    final String error = "Problem setting up in-app billing: " + result;
                    Logger.error(TAG, error);
                    try
                    {
                        response.put("error", error);
                        callback.respond("406", response);
                    }
                    catch (final JSONException e)
                    {
                        Logger.error(TAG, e.getMessage(), e);
                        callback.fail(e);
                    }
                    return;
                }
                Logger.debug(TAG, "Setup successful. Querying inventory.");
                // The inventory result goes to inventoryListener, which continues the flow.
                iabHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }
}
