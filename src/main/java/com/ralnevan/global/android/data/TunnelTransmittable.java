package com.ralnevan.global.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;

import org.json.JSONObject;

/**
 * Interface used internally to the platform.
 */
@PublicAPI
public interface TunnelTransmittable {

    /**
     * Get the data in the JSON String format.
     * 
     * @return String that contains the object data in JSON format
     */
    public String toJsonStringForTunnel();

    /**
     * Update the data in the given object with the new data as parsed in the
     * JSONObject
     * 
     * @param jsonObject
     *            Object containing new data to replace the existing data
     */
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject);

}
