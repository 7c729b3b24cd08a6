/*
 * Locale-tagged event carrying caller-supplied JSON under evpl, with a fixed event ID exposed
 * under evid; its payload override returns an empty anonymous Payload.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeAsField;

import org.json.JSONObject;

public final class SessionHeartbeatEvent extends LocalizedEvent {

    @ExposeAsField(path = "evpl")
    public JSONObject payload = null;

    public SessionHeartbeatEvent(JSONObject data) {
        payload = data;
    }

    @Override
    public final Payload getEventPayload() {
        return new Payload() {
        };
    }

    @Override
    @ExposeAsField(path = "evid")
    public final String getEventId() {
        return "SHB";
    }

}
