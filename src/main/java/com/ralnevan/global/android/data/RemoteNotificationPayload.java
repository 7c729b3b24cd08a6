package com.ralnevan.global.android.data;

import android.util.Log;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the payload of a remote notification.
 */
@PublicAPI
public class RemoteNotificationPayload implements TunnelTransmittable {

    private String  message;
    /**
     * Sound and badge have no fields of their own. They live in this map under "sound" and
     * "badge", so they also appear in getExtras, in the key and value lists, and in the "extras"
     * JSON object.
     */
    private Map<String, String> extras = new HashMap<String, String>();
    private String  collapseKey;
    private String  style;
    private String  iconUrl;

    /**
     * Get the message in the notification.
     * 
     * @return The message in the notification.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set the message in the notification.
     * 
     * @param message
     *            The message in the notification.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Get the sound in the notification.
     * 
     * @return The sound in the notification.
     */
    public String getSound() {
        // Returns null when no sound has been set.
        return extras.get("sound");
    }

    /**
     * Set the sound in the notification.
     * 
     * @param sound
     *            The sound in the notification.
     */
    public void setSound(String sound) {
        extras.put("sound", sound);
    }

    /**
     * Get the notification badge.
     * 
     * @return The notification badge, or -1 if none is set.
     */
    public int getBadge() {
    	String badgeValue = extras.get("badge");
    	
    	// A "badge" extra that is not a decimal integer makes parseInt throw
    	// NumberFormatException. Such a value can come from putExtra or fromJSON.
    	return  (badgeValue != null) ? Integer.parseInt(badgeValue) : -1;
    }
    
    /**
     * Set the notification badge
     * 
     * @param badge
     * 				The notification badge.
     */
    public void setBadge(int badge) {
        // The badge is stored as its decimal string, so 5 becomes "5".
        extras.put("badge", "" + badge);
    }
    
    /**
     * Get the collapse key of the notification.
     * 
     * @return collapse key
     */
    public String getCollapseKey() {
        return collapseKey;
    }
    
    /**
     * Set the collapse key of the notification.
     * 
     * @param collapseKey
     *            Collapse key.
     */
    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    /**
     * Get the notification style.
     * 
     * @return The notification style.
     */
    public String getStyle() {
        return style;
    }

    /**
     * Set the notification style.
     * 
     * @param style
     *            Notification style.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Get the notification icon URL.
     * 
     * @return Notification icon URL.
     */
    public String getIconUrl() {
        return this.iconUrl;
    }

    /**
     * Set the notification icon URL.
     * 
     * @param iconUrl
     *            Notification icon URL.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Get a list of all keys in the JSON extra payload. Entries in the keys and
     * values list at the same indexes are key-value pairs.
     * 
     * @return A list of keys.
     * @see #getExtras()
     */
    public List<String> getExtrasKeys() {
        // This returns a copy in HashMap iteration order, not insertion order. Keys and values
        // pair up by index only if the map is unchanged between the two calls.
        return Collections.list(Collections.enumeration(extras.keySet()));
    }

    /**
     * Get a list of all keys in the JSON extra payload. Entries in the keys and
     * values list at the same indexes are key-value pairs.
     * 
     * @return A list of keys.
     * @see #getExtras()
     */
    public List<String> getExtraKeys() {
        return getExtrasKeys();
    }

    /**
     * Get a list of all values in the JSON extra payload. Entries in the keys
     * and values list at the same indexes are key-value pairs.
     * 
     * @return A list of values.
     * @see #getExtras()
     */
    public List<String> getExtrasValues() {
        return Collections.list(Collections.enumeration(extras.values()));
    }

    /**
     * Get a list of all values in the JSON extra payload. Entries in the keys
     * and values list at the same indexes are key-value pairs.
     * 
     * @return A list of values.
     * @see #getExtras()
     */
    public List<String> getExtraValues() {
        return getExtrasValues();
    }

    /**
     * Write additional custom data to be included in the notification. The
     * format is key-value pairs.
     * 
     * @param key
     *            Data key.
     * @param value
     *            Data value.
     * @see #getExtras()
     */
    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    /**
     * Remove a piece of custom data that was previously added to the
     * notification.
     * 
     * @param key
     *            Data key.
     */
    public void removeExtra(String key) {
        extras.remove(key);
    }

    /**
     * Get the map containing the JSON object with the payload of extra data.
     * 
     * @return the map containing the JSON object with the payload of extra
     *         data.
     */
    public Map<String, String> getExtras() {
        // Returns the map itself, not a copy, so changes made through it change this payload.
        return extras;
    }

    /**
     * Get the Payload as a JSON Object.
     * 
     * @return The Payload as a JSON Object.
     */
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            // An empty map leaves out the "extras" key entirely.
            if (this.extras != null && this.extras.size() > 0) {
                JSONObject extraJson = new JSONObject();
                for (Map.Entry<String, String> entry : this.extras.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
                payload.put("extras", extraJson);
            }
            // Null fields are left out of the JSON rather than written as JSON null.
            if (this.message != null) {
                payload.put("message", this.message);
            }
            if (this.collapseKey != null) {
                payload.put("collapseKey", this.collapseKey);
            }
            if (this.style != null) {
                payload.put("style", this.style);
            }
            if (this.iconUrl != null) {
                payload.put("iconUrl", this.iconUrl);
            }
        } catch (JSONException e) {
            Log.e("RemoteNotificationPayload", "Error creating json: ", e);
        }

        return payload;
    }

    /**
     * Create a RemoteNotificationPayload from a JSON Object.
     * 
     * @param payload
     *            JSON Object.
     * @return RemoteNotificationPayload from a JSON Object.
     */
    public static RemoteNotificationPayload fromJSON(JSONObject payload) {
        RemoteNotificationPayload remoteNotificationPayload;

        if (payload == null) {
            remoteNotificationPayload = null;
        } else {
            remoteNotificationPayload = new RemoteNotificationPayload();

            // A missing key gives "" rather than null for every string here. A payload built by
            // fromJSON therefore never has null strings.
            remoteNotificationPayload.setMessage(payload.optString("message", ""));
            remoteNotificationPayload.setCollapseKey(payload.optString("collapseKey"));
            remoteNotificationPayload.setStyle(payload.optString("style"));
            remoteNotificationPayload.setIconUrl(payload.optString("iconUrl"));

            JSONObject extras = payload.optJSONObject("extras");
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    // Non-string values are converted to text, so a number 3 is stored as "3".
                    remoteNotificationPayload.putExtra(key, extras.optString(key));
                }
            }
        }

        return remoteNotificationPayload;
    }

    @Override
    public String toJsonStringForTunnel() {
        HashMap<String, Object> encoderMap = new HashMap<String, Object>();

        encoderMap.put("message", this.message);
        encoderMap.put("collapseKey", this.collapseKey);
        encoderMap.put("style", this.style);
        encoderMap.put("iconUrl", this.iconUrl);
        // Fixed entries are written for badge and sound. Any real values for them are still in
        // extras, which go out through the key and value lists below.
        encoderMap.put("badge", -1);		// Preset with -1. This signifies no badge.
        encoderMap.put("sound", null);

        TunnelEncoder.putKeyValueLists(this.extras, encoderMap, "extraKeys", "extraValues");

        return TunnelEncoder.encodeMap("RemoteNotificationPayload", encoderMap);
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        // A missing key sets the field to "", not null.
        this.message = jsonObject.optString("message");
        this.collapseKey = jsonObject.optString("collapseKey");
        this.style = jsonObject.optString("style");
        this.iconUrl = jsonObject.optString("iconUrl");

        // This replaces the whole map, so any extras present before the update are dropped.
        this.extras = TunnelEncoder.readKeyValueLists(jsonObject, "extraKeys", "extraValues");
    }

}
