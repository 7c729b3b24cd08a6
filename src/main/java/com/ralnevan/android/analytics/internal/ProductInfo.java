/*
 * Writes the product and version values given at construction onto every event, together with a
 * constant API version.
 */
package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contributes version information.
 */
public final class ProductInfo implements PropertyWriter
{

    private String service;
    private String sku;
    private String release;
    private String ndkVersion;

    public ProductInfo(String serviceName, String versionSKU, String versionRelease, String ndkVersion)
    {
        this.service = serviceName;
        this.sku = versionSKU;
        this.release = versionRelease;
        this.ndkVersion = ndkVersion;
    }

    @Override
    public void write(JSONObject sink) throws JSONException
    {
        // The API version is the constant 5, whatever the constructor arguments are.
        sink.put("apiver", 5);
        // Plain string concatenation is used, so a null ndkVersion is written as "NDK-null".
        sink.put("pver", "NDK-" + ndkVersion);
        sink.put("asku", sku);
        sink.put("arel", release);
        // When FieldSanitizer runs after this writer, it upper-cases "asku" and "srvc" and strips
        // their non-word characters.
        sink.put("srvc", service);
    }


}
