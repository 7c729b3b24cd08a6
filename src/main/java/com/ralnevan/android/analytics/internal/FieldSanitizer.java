package com.ralnevan.android.analytics.internal;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple sanitizer. Sends all Strings id's, to upper case.
 * doesn't check for JSONArrays etc.
 * DOES NOT check sizes. That should be done by attaching
 * an additional writer.
 */
public final class FieldSanitizer implements PropertyWriter
{

    /**
     * Only these keys are sanitized, and only when present. Nested objects and arrays are not
     * visited.
     */
    final Set<String> keys = new HashSet<String>();

    public FieldSanitizer()
    {
        keys.add("afam");
        keys.add("asku");
        keys.add("srcty");
        keys.add("evcl");
        keys.add("evid");
        keys.add("pltfmsku");
        keys.add("carr"); // carrier
        keys.add("srvc"); // service
    }

    @Override
    public void write(JSONObject obj) throws JSONException
    {
        // Just put it back in, as a sanitized string, if it happens
        // to exist.

        for (String key: keys)
        {
            if (obj.has(key))
            {
                obj.put(key, sanitize(obj.getString(key)));
            }
        }

    }

    /**
     * Example: "my-app v2_x" becomes "MY-APP V2_X", then "MYAPPV2X". Upper-casing uses the default
     * locale.
     */
    static String sanitize(String value)
    {
        // Upper-case, then remove all non-word characters and underscores.
        String result = value;

        result = result.toUpperCase();
        result = result.replaceAll("[\\W_]+", "");
        return result;
    }
}
