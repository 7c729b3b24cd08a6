/*
 * Revenue event whose class, source type, ID and optional JSON data are exposed as fields under
 * short paths, with the getters returning those same fields.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

import org.json.JSONObject;

@ExposeAsObject
public class RevenueEvent implements IAnalyticsEvent {

    @ExposeAsField(path = "evcl")
    public final String eventClass = "REV";

    @ExposeAsField(path = "srcty")
    public final String sourceType = "PC";

    @ExposeAsField(path = "evid")
    public String eventId = null;

    /**
     * Stays null when the one-argument constructor is used.
     */
    @ExposeAsField(path = "evpl")
    public JSONObject payload = null;

    public RevenueEvent(String eid) {
        eventId = eid;
    }

    public RevenueEvent(String eid, JSONObject data) {
        eventId = eid;
        payload = data;
    }

    /**
     * Returns a new Payload with no overrides on each call; the JSON data is held in the evpl
     * field.
     */
    @Override
    public Payload getEventPayload() {
        return new Payload() {
        };
    }

    @Override
    public String getEventClass() {
        return eventClass;
    }

    @Override
    public String getEventId() {
        return eventId;
    }
    
    @Override
    public String getSourceType() {
        return sourceType;
    }
}
