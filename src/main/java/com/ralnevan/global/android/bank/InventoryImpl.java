/*
 * Fetches bank inventory item data over HTTP and hands the results to caller-supplied callbacks.
 * Each method gets a fresh client from the RalnevanImpl singleton's client factory and points it
 * at a base URL built from the configured environment and the app key. It then sends a GET and
 * parses the JSON reply inside an anonymous BankHttpResponseHandler. Every outcome reaches the
 * callback as a status, an error and the data. Bad arguments are reported at once, before any
 * request is made, while a credentials configuration failure is thrown to the caller instead. The
 * static block registers an instance with Inventory when the class is initialized.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.ListJoiner;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each call builds its own client and request, and concurrent calls share
 * nothing through this class.
 */
public final class InventoryImpl implements InventoryQuery {

    @Override
    public final void getItemForId(String itemId, final Inventory.IGetItemForIdCallback callback) {
        // A null or empty id never reaches the network: the else branch reports
        // COMMON_APIMETHOD_INVALID_ARGUMENT synchronously with a null item.
        if (itemId != null && !"".equals(itemId)) {
            final RalnevanHttpClient client;
            String urlEncodedItem;
            try {
                // The id is encoded so it stays a single path segment, e.g. "sword 1/2" becomes
                // "sword+1%2F2".
                urlEncodedItem = URLEncoder.encode(itemId, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch only satisfies the
                // checked exception; it would report an invalid argument with a null item.
                callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT),
                                    null);
                return;
            }
            try {
                // Client creation comes first; if it fails, a RuntimeException propagates to the
                // caller and the callback is never invoked.
                client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
            } catch (InvalidCredentialsConfigurationException e1) {
                Logger.verbose("InventoryImpl", "getItem exception:", e1);
                throw new RuntimeException("Credentials are invalid");
            }

            final String path = "bank/inventory/@app/" + urlEncodedItem;
            // The relative path set below is resolved against this base URL, which depends on the
            // current environment and app key.
            client.setBaseUrl(UrlBuilder.buildBaseUrl(RalnevanImpl.getInstance().getAppConfig().getEnvironment(), Ralnevan.getInstance().getAppKey()));
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            request.setPath(path);
            // Restricts the reply to these six fields, joined into one query value.
            request.addQueryParam("fields", ListJoiner.join(Arrays.asList(new String[]{"id", "name", "value", "description", "imageUrl", "iapEnabled"})));
            client.execute(request, new BankHttpResponseHandler(client, request) {
                @Override
                public final void onUnexpectedObject(JSONObject response) {
                    Logger.debug("RalnevanJsonHttpResponseHandler",
                                 "getItem onSuccess " + (response != null ? response.toString() : "with a null response value"));
                    try {
                        // A missing "entry" key or an empty array makes org.json throw
                        // JSONException, which is reported as SERVER_UNEXPECTED_RESPONSE; entries
                        // after index 0 are ignored.
                        JSONArray entries = response.getJSONArray("entry");
                        JSONObject inventoryJson = entries.getJSONObject(0);
                        ItemData item = new ItemData();
                        item.setFromJson(inventoryJson);
                        callback.onComplete(SimpleAPIStatus.success, null, item);
                    } catch (JSONException e) {
                        Logger.warn("RalnevanJsonHttpResponseHandler", "getItem onSuccess with exception:", e);
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e), null);
                    }
                }
                @Override
                public final void onError(Error error, JSONObject errorContent) {
                    // The handler's error is passed on unchanged, with a null item.
                    Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
                    callback.onComplete(SimpleAPIStatus.error, error, null);
                }
            });
        } else {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT),
                                null);
        }
    }

    @Override
    public final void getItemsForIds(List<String> itemsIds, final Inventory.IGetItemsForIdsCallback callback) {
        // Unlike getItemForId, every error path here hands the callback an empty list rather than
        // null.
        if (itemsIds != null && !itemsIds.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            final RalnevanHttpClient client;
            try {
                client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
            } catch (InvalidCredentialsConfigurationException e1) {
                Logger.warn("InventoryImpl", "getItemsForIds exception:", e1);
                throw new RuntimeException("Credentials are invalid");
            }
            // Each encoded id is followed by a literal comma that stays unencoded, so the server
            // sees it as a separator: ["a", "b c"] builds "a,b+c,".
            for (String s: itemsIds) {
                try {
                    ids = ids.append(URLEncoder.encode(s, "utf-8") + ",");
                } catch (UnsupportedEncodingException e) {
                    callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, null),
                                        new ArrayList<ItemData>());
                    return;
                }
            }
            // Drops the trailing comma, so "a,b+c," becomes "a,b+c"; the list is known to be
            // non-empty, so at least one comma is present.
            String itemsList = ids.substring(0, (ids.length() - 1));
            final String path = "bank/inventory/@app/" + itemsList;

            client.setBaseUrl(UrlBuilder.buildBaseUrl(RalnevanImpl.getInstance().getAppConfig().getEnvironment(), Ralnevan.getInstance().getAppKey()));
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            request.setPath(path);
            request.addQueryParam("fields", ListJoiner.join(Arrays.asList(new String[]{"id", "name", "value", "description", "imageUrl", "iapEnabled"})));
            client.execute(request, new BankHttpResponseHandler(client, request) {
                @Override
                public final void onUnexpectedObject(JSONObject response) {
                    Logger.debug("RalnevanJsonHttpResponseHandler",
                                 "getItemsForIds onSuccess " + (response != null ? response.toString() : "with a null response value"));
                    // Created outside the try so the catch can return the items parsed before a
                    // failure.
                    List<ItemData> retItems = new ArrayList<ItemData>();
                    try {
                        JSONArray entries = response.getJSONArray("entry");
                        // Items keep the response order, which is not matched back to the order of
                        // the requested ids.
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject inventoryJson = entries.getJSONObject(i);
                            ItemData item = new ItemData();
                            item.setFromJson(inventoryJson);
                            retItems.add(item);
                        }

                        callback.onComplete(SimpleAPIStatus.success, null, retItems);
                    } catch (JSONException e) {
                        Logger.verbose("RalnevanJsonHttpResponseHandler",
                                       "getItemsForIds success response with parsing error ", e);
                        // The list is partial here: with three entries where the third fails to
                        // parse, the callback gets two items alongside the error.
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e), retItems);
                    }
                }

                @Override
                public final void onError(Error error, JSONObject errorContent) {
                    Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
                    // A fresh empty list lets callers iterate the result without a null check.
                    callback.onComplete(SimpleAPIStatus.error, error, new ArrayList<ItemData>());
                }
            });
        } else {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, null),
                                new ArrayList<ItemData>());
        }
    }

    /**
     * Static and outside InventoryQuery; lists Android credit items from "bank/items", and
     * permittedMobaCoin decides whether items priced in "MobaCoin" are allowed.
     */
    public static void getASCItems(final Service.IGetASCItemsCallback callback, final boolean permittedMobaCoin) {
        final RalnevanHttpClient client;
        try {
            client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
        } catch (InvalidCredentialsConfigurationException e1) {
            Logger.warn("InventoryImpl", "getItemsForIds exception:", e1);
            throw new RuntimeException("Credentials are invalid");
        }
        final String path = "bank/items";
        client.setBaseUrl(UrlBuilder.buildBaseUrl(RalnevanImpl.getInstance().getAppConfig().getEnvironment(), Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath(path);
        request.addQueryParam("os", "Android");
        request.addQueryParam("type", "credit");
        client.execute(request, new BankHttpResponseHandler(client, request) {
            @Override
            public final void onUnexpectedObject(JSONObject response) {
                Logger.debug("RalnevanJsonHttpResponseHandler",
                             "getASCItems onSuccess " + (response != null ? response.toString() : "with a null response value"));
                List<ItemData> retItems = new ArrayList<ItemData>();
                try {
                    // Expects a top-level "items" array, unlike the "entry" array read by the
                    // other two methods.
                    JSONArray items = response.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject inventoryJson = items.getJSONObject(i);
                        boolean isMobaCoin = "MobaCoin".equals(inventoryJson.getString("currency"));

                        // A single disallowed item fails the whole call: PERMISSION_DENIED is sent
                        // with a null list, items already read are discarded, and the return skips
                        // the success callback.
                        if (isMobaCoin && !permittedMobaCoin) {
                            Error noMobaCoin = new Error(ErrorMap.PERMISSION_DENIED);
                            callback.onComplete(SimpleAPIStatus.error, noMobaCoin, null);
                            return;
                        } else {
                            ItemData item = new ItemData();
                            item.setId(inventoryJson.getString("sku"));
                            // image_url is the only optional key; any other missing key throws
                            // JSONException, which yields SERVER_UNEXPECTED_RESPONSE with the
                            // items read so far.
                            if (inventoryJson.has("image_url")) {
                                item.setImageUrl(inventoryJson.getString("image_url"));
                            }
                            item.setPrice(inventoryJson.getInt("value"));
                            item.setCurrency(inventoryJson.getString("currency"));
                            item.setName(inventoryJson.getString("display_name"));
                            item.setOriginPrice(inventoryJson.getDouble("origin_price"));
                            item.setOriginCurrencyLabel(inventoryJson.getString("origin_currency"));
                            item.setOriginPriceLabel(inventoryJson.getString("display_origin_price"));
                            item.setLongDescription(inventoryJson.getString("display_message"));
                            retItems.add(item);
                        }
                    }

                    callback.onComplete(SimpleAPIStatus.success, null, retItems);
                } catch (JSONException e) {
                    Logger.verbose("RalnevanJsonHttpResponseHandler",
                                   "getItemsForIds success response with parsing error ", e);
                    callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e),
                                        retItems);
                }
            }

            @Override
            public final void onError(Error error, JSONObject errorContent) {
                Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
                callback.onComplete(SimpleAPIStatus.error, error, new ArrayList<ItemData>());
            }
        });
    }

    static {
        // Runs once, on class initialization, so Inventory gets this instance only after the class
        // has been loaded.
        Inventory.setImpl(new InventoryImpl());
    }
}
