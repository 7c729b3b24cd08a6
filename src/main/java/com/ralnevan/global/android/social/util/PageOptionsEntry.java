package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry unit of OpenSocial Page Options List Result ( {@link PageOptionsResult}).
 */
@PublicAPI
public class PageOptionsEntry {
    private HashMap<String, Object> values;
    private JSONObject jsonValue;
    /**
     * Constructor of {@link PageOptionsEntry}
     */
    public PageOptionsEntry() {
        values = new HashMap<String, Object>();
        jsonValue = null;
    }

    /**
     * Constructor of {@link PageOptionsEntry}
     * 
     * @param theJsonObject underlying JSON
     * @throws JSONException JSON can not be parsed.
     */
    public PageOptionsEntry(JSONObject theJsonObject) throws JSONException {
        values = new HashMap<String, Object>();
        jsonValue = theJsonObject;
        // A null JSON gives an entry with an empty values map and a null getValue().
        if (theJsonObject != null) {
            Iterator<String> iterator = theJsonObject.keys();
            
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are stored exactly as org.json returns them, so nested objects and arrays
                // stay JSONObject or JSONArray and JSON null stays JSONObject.NULL.
                getValues().put(key, theJsonObject.get(key));
            }    
        }     
    }


    /**
     * Return raw values.
     * 
     * @return values
     */
    public HashMap<String, Object> getValues() {
        return values;
    }
    
    /**
     * Set raw values in Java HashMap
     * 
     * @param value raw values
     */
    public void setValues(HashMap<String, Object> value) {
        // Replaces only the map; getValue() still returns the JSON given at construction, so the
        // two can diverge after this call.
        values = value;
    }

    /**
     * Get underlying JSON object.
     * 
     * @return JSON Object
     */
    public JSONObject getValue() {
        return jsonValue;
    }
}
