package com.ralnevan.global.android.data;

import android.util.Log;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a response to a Push Notification. The Response includes the
 * content of the notification as well as an id and date stamp.
 */
@PublicAPI
public class RemoteNotificationResponse implements TunnelTransmittable {

    private String                     responseId;
    private RemoteNotificationPayload  payload;
    private String                     publishedTimestamp;

    /**
     * Default Constructor. <br>
     * Used to create a new RemoteNotificationResponse object.
     */
    public RemoteNotificationResponse() {
    };

    /**
     * Constructor. <br>
     * Create a new RemoteNotificationResponse object.
     * 
     * @param id
     *            Notification id.
     * @param payload
     *            Notification Payload.
     * @param timeStamp
     *            Notification timestamp.
     */
    public RemoteNotificationResponse(String id, RemoteNotificationPayload payload, String timeStamp) {
        this.responseId = id;
        this.payload = payload;
        this.publishedTimestamp = timeStamp;
    }

    /**
     * Get the Notification id.
     * 
     * @return response id.
     */
    public String getId() {
        // getId, getUid and getResponseId all read responseId, and the three setters all write it.
        return getUid();
    }
    
    /**
     * Set the Notification id.
     * 
     * @param id
     *            Notification id.
     */
    public void setId(String id) {
        setUid(id);
    }
    
    /**
     * Get the Notification id.
     * 
     * @return response id.
     */
    public String getUid() {
        return responseId;
    }

    /**
     * Set the Notification id.
     * 
     * @param id
     *            Notification id.
     */
    public void setUid(String id) {
        this.responseId = id;
    }
    
    /**
     * Get the Notification id.
     * 
     * @return response id.
     */
    public String getResponseId() {
        return getUid();
    }

    /**
     * Set the Notification id.
     * 
     * @param id
     *            Notification id.
     */
    public void setResponseId(String id) {
        setUid(id);
    }

    /**
     * Get the Notification's Payload.
     * 
     * @return Notification Payload.
     */
    public RemoteNotificationPayload getPayload() {
        return this.payload;
    }

    /**
     * Set the Notification's Payload.
     * 
     * @param payload
     *            Notification Payload.
     */
    public void setPayload(RemoteNotificationPayload payload) {
        this.payload = payload;
    }

    /**
     * Get the time stamp for the response.
     * 
     * @return Time stamp for the response.
     */
    public String getPublishedTimestamp() {
        return this.publishedTimestamp;
    }

    /**
     * Set the time stamp for the response.
     * 
     * @param timeStamp
     *            Time stamp for the response.
     */
    public void setPublishedTimestamp(String timeStamp) {
        this.publishedTimestamp = timeStamp;
    }

    /**
     * Create a RemoteNotificationResponse from a JSON Object.
     * 
     * @param response
     *            JSON Object.
     * @return RemoteNotificationResponse from a JSON Object.
     * @throws JSONException
     */
    public static RemoteNotificationResponse fromJSON(JSONObject response) throws JSONException {
        // response must not be null. "id" and "published" are required, and getString throws
        // JSONException if either is missing. A missing payload leaves the payload null.
        RemoteNotificationPayload payload = RemoteNotificationPayload.fromJSON(response.optJSONObject("payload"));
        return new RemoteNotificationResponse(response.getString("id"), payload, response.getString("published"));
    }

    /**
     * Get the JSON Object represent this obj.
     * 
     * @return JSON Object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // These key names are the ones updateWithJsonObjectFromTunnel reads. fromJSON reads
            // "id" and "published" instead.
            json.put("responseId", this.responseId);
            json.put("publishedTimestamp", this.publishedTimestamp);
            if (this.payload != null) {
                // The payload is nested in its tunnel form, with extras as key and value lists.
                // Reading it back therefore has to go through the payload's
                // updateWithJsonObjectFromTunnel.
                json.put("payload", TunnelEncoder.decode(this.payload.toJsonStringForTunnel()));
            }
        } catch (JSONException e) {
            Log.e("RemoteNotificationResponse", "Error creating json: ", e);
        }

        return json;
    }

    public String toJsonStringForTunnel() {
        return TunnelEncoder.encodeJson("RemoteNotificationResponse", this.toJson());
    }

    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        try {
            // A missing key and a JSON null both give null here.
            this.responseId = jsonObject.isNull("responseId") ? null : jsonObject.getString("responseId");
            this.publishedTimestamp = jsonObject.isNull("publishedTimestamp") ? null : jsonObject.getString("publishedTimestamp");
            JSONObject payloadJsonObject = jsonObject.optJSONObject("payload");
            if (payloadJsonObject != null) {
            	this.payload = new RemoteNotificationPayload();
            	this.payload.updateWithJsonObjectFromTunnel(payloadJsonObject);
            } else {
            	// An absent or non-object payload clears any earlier payload.
            	this.payload = null;
            }
        } catch (JSONException e) {
            // The interface method declares no checked exceptions, so the JSONException is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
