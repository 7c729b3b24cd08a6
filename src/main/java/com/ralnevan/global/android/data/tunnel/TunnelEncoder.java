/*
 * Wraps a type name and a JSON data object into one envelope string, and reads the data object
 * back out with decode. Because the envelope must stay flat, string-to-string maps are carried as
 * two parallel JSON arrays. putKeyValueLists writes those arrays and readKeyValueLists rebuilds
 * the map from them.
 */
package com.ralnevan.global.android.data.tunnel;

import com.ralnevan.annotations.proguard.PrivateAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the strings that carry a {@link com.ralnevan.global.android.data.TunnelTransmittable}
 * to the native side: a JSON object {"type": typeName, "data": {...}}, where "data" is the flat
 * object that updateWithJsonObjectFromTunnel takes back.
 */
@PrivateAPI
public final class TunnelEncoder {

    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private TunnelEncoder() {
    }

    public static String encode(String typeName, JSONObject data) {
        // LinkedHashMap keeps "type" ahead of "data" in the map handed to JSONObject.
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("type", typeName);
        envelope.put("data", data);
        // For example, encode("User", {"id":"7"}) gives {"type":"User","data":{"id":"7"}}.
        return new JSONObject(envelope).toString();
    }

    public static String encodeJson(String typeName, JSONObject data) {
        return encode(typeName, data);
    }

    public static String encodeMap(String typeName, Map<String, Object> values) {
        // JSONObject(Map) builds the data object from the map's entries, so nested lists become
        // JSON arrays.
        return encode(typeName, new JSONObject(values));
    }

    /**
     * Reads back the data object of a string made by {@link #encode}.
     */
    public static JSONObject decode(String encoded) throws JSONException {
        // getJSONObject throws JSONException when "data" is missing or is not an object.
        return new JSONObject(encoded).getJSONObject("data");
    }

    /**
     * Both lists are filled in a single pass over src, so index i of the keys list and index i of
     * the values list always come from the same entry; an empty src gives two empty lists.
     */
    public static void putKeyValueLists(Map<String, String> src, Map<String, Object> dst, String keysName, String valuesName) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> entry : src.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
        dst.put(keysName, keys);
        dst.put(valuesName, values);
    }

    public static Map<String, String> readKeyValueLists(JSONObject json, String keysName, String valuesName) {
        Map<String, String> map = new HashMap<String, String>();
        JSONArray keys = json.optJSONArray(keysName);
        JSONArray values = json.optJSONArray(valuesName);
        // If either array is missing, the result is an empty map.
        if (keys != null && values != null) {
            // The keys array sets the length. A position missing from values, or a JSON null
            // there, maps to null. Repeated keys keep the last value, and optString turns
            // non-string elements into text.
            for (int i = 0; i < keys.length(); i++) {
                map.put(keys.optString(i), values.isNull(i) ? null : values.optString(i));
            }
        }
        return map;
    }
}
