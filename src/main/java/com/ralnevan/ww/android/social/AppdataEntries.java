/*
 * Reads, writes and deletes per-app key/value entries over HTTP, using one static method per
 * operation. Each method gets a client from the RequestFactory, points it at the same app-data URL
 * and sends a GET, POST or DELETE whose fields query parameter is the comma-joined key list. Each
 * anonymous JsonResponseHandler turns the reply into a success or error status on the given
 * callback. Bad arguments and client-creation failures are thrown to the caller before any request
 * is sent, so the callback is only reached once a request has been executed.
 */
package com.ralnevan.ww.android.social;

import android.text.TextUtils;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Appdata;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.RequestFactory;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonStringEntity;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppdataEntries
{
    /**
     * Expects a reply shaped like {"entry": {userId: {key: value, ...}}} and hands back keys and
     * values as two parallel lists in the JSON object's iteration order.
     */
    public static void getEntries(final String userId, List<String> keys, RequestFactory requestFactory, String host, String appId, final Appdata.IGetEntriesCallback callback) throws InvalidParameterException, InvalidCredentialsConfigurationException
    {
        
        // A failure to create the client propagates as InvalidCredentialsConfigurationException,
        // and the callback is never invoked.
        RalnevanHttpClient broker = requestFactory.createClient(1);
        broker.setUrl(UrlBuilder.appDataUrl(host, appId));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        // A null or empty key list sends no fields parameter; keys [a, b] send fields=a,b.
        if(keys != null && keys.size() > 0)
        {
            request.addQueryParam("fields", TextUtils.join(",", keys));
        }
        broker.execute(request, new JsonResponseHandler()
        {
            @Override
            public void onUnexpectedObject(JSONObject response)
            {
                try
                {
                    Logger.debug("RalnevanJsonHttpResponseHandler", "getEntries - response from server:" + response);
                    // A reply without an "entry" object throws here and is reported as
                    // INVALID_DATA.
                    JSONObject data = response.getJSONObject("entry");
                    // optJSONObject gives null when the user id is absent or not an object, which
                    // is treated as success with no data rather than as an error.
                    data = data.optJSONObject(userId);
                    // These locals shadow the keys parameter; index i of keys pairs with index i
                    // of values.
                    List<String> keys = new ArrayList<String>();
                    List<String> values = new ArrayList<String>();
                    if (data == null)
                    {
                        Logger.debug("RalnevanJsonHttpResponseHandler", "getEntries - data not found for user id: " + userId);
                        // A user with no stored data yields two empty lists, not nulls.
                        callback.onComplete(SimpleAPIStatus.success, null, keys, values);
                    } else
                    {
                        Iterator<String> it = data.keys();
                        while (it.hasNext())
                        {
                            String key = it.next();
                            // Any value that getString rejects aborts the whole result with
                            // INVALID_DATA instead of skipping that key.
                            String value = data.getString(key);
                            keys.add(key);
                            values.add(value);
                        }
                        callback.onComplete(SimpleAPIStatus.success, null, keys, values);
                    }

                } catch (JSONException ex)
                {
                    Logger.error("RalnevanJsonHttpResponseHandler", "getEntries - response from server had invalid data: " + response, ex);
                    // On error both lists are passed as null, so callers must check the status
                    // before reading them.
                    callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA, ex), null, null);
                }
            }

            @Override
            public void onError(Error error, JSONObject response)
            {
                Logger.error("RalnevanJsonHttpResponseHandler", "getEntries - request failure", error);
                callback.onComplete(SimpleAPIStatus.error, error, null, null);
            }
        });

    }

    /**
     * Sends every entry as one JSON object body and also lists every key in fields. On success it
     * reports the map's keys, not anything read from the reply. A null map is rejected before any
     * client is created.
     */
    public static void updateEntries(final Map<String, String> entries, RequestFactory requestFactory, String host, String appId, final Appdata.IUpdateEntriesCallback callback) throws InvalidParameterException, InvalidCredentialsConfigurationException
    {
        if(entries == null)
        {
            throw new InvalidParameterException();
        }
        RalnevanHttpClient broker = requestFactory.createClient(1);
        broker.setUrl(UrlBuilder.appDataUrl(host, appId));
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.addQueryParam("fields", TextUtils.join(",", entries.keySet()));

        JSONObject data = new JSONObject();
        for (String key : entries.keySet())
        {
            try
            {
                // A null value removes the key from the JSON body, but the key is still listed in
                // the fields parameter.
                data.put(key, entries.get(key));
            } catch (JSONException e)
            {
                // Wrapped as unchecked, so this escapes the method and never reaches the callback.
                throw new RuntimeException(e);
            }
        }
        
        try
        {
            request.setBody(new JsonStringEntity(data.toString()));
        } catch (UnsupportedEncodingException e)
        {
            // An encoding failure here is thrown unchecked to the caller before any request is
            // sent.
            throw new RuntimeException("Unsupported encoding exception");
        }

        broker.execute(request, new JsonResponseHandler()
        {
            @Override
            public void onUnexpectedObject(JSONObject response)
            {
                Logger.debug("RalnevanJsonHttpResponseHandler", "updateEntries response from server:" + response);
                // The map is read when the reply arrives, so changes made to it after the call
                // alter the reported keys.
                List<String> updatedKeys = new ArrayList<String>(entries.keySet());
                callback.onComplete(SimpleAPIStatus.success, null, updatedKeys);
            }

            @Override
            public void onError(Error error, JSONObject response)
            {
                Logger.error("RalnevanJsonHttpResponseHandler", "updateEntries request failure", error);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });


    }

    /**
     * Deletes the listed fields and, on success, reports those same names back without reading
     * anything from the reply. A null list is rejected before any client is created.
     */
    public static void deleteEntries(final List<String> fields, RequestFactory requestFactory, String host, String appId, final Appdata.IDeleteEntriesCallback callback) throws InvalidParameterException, InvalidCredentialsConfigurationException
    {
        if(fields == null)
        {
            throw new InvalidParameterException();
        }
        RalnevanHttpClient broker = requestFactory.createClient(1);
        broker.setUrl(UrlBuilder.appDataUrl(host, appId));
        HttpRequest request = new HttpRequest();
        request.setMethod("DELETE");
        request.addQueryParam("fields", TextUtils.join(",", fields));

        broker.execute(request, new JsonResponseHandler()
        {
            @Override
            public void onUnexpectedObject(JSONObject response)
            {
                Logger.debug("RalnevanJsonHttpResponseHandler", "updateEntries response from server:" + response);
                // The list is copied when the reply arrives, so changes made to it after the call
                // show up in the reported names.
                List<String> deletedFields = new ArrayList<String>(fields);
                callback.onComplete(SimpleAPIStatus.success, null, deletedFields);
            }

            @Override
            public void onError(Error error, JSONObject response)
            {
                Logger.error("RalnevanJsonHttpResponseHandler", "updateEntries request failure", error);
                // The error status carries a null list.
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });


    }
}
