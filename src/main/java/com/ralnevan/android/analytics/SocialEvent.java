/*
 * Social event that ties a caller-chosen event id to a friend identifier and an arbitrary JSON
 * blob. The friend id is mapped at the top-level path frid and the blob at evpl. The event class
 * is fixed to "SOCL" and the source type to "GC". getEventPayload returns an empty Payload while
 * the data sits in the annotated fields.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

import org.json.JSONObject;

/**
 * General social events tracking.
 * Friend identifier as well as any arbitrary JSON blob can be passed into the payload.
 * 
 */
@ExposeAsObject()
@PublicAPI
public class SocialEvent implements IAnalyticsEvent {

    @ExposeAsField(path = "evid")
    public final String evid;

    @ExposeAsField(path = "frid")
    public final String frid;

    @ExposeAsField(path = "evpl")
    public final JSONObject evpl;

    public SocialEvent(final String eventId, final String friendId, final JSONObject evpl) {
        // The class only implements an interface, so super() here calls Object's constructor.
        super();
        this.evid = eventId;
        this.frid = friendId;
        this.evpl = evpl;
    }

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {
        };
    }

    @Override
    @ExposeAsField(path = "evcl")
    public String getEventClass() {
        return "SOCL";
    }

    @Override
    @ExposeAsField(path = "srcty")
    public String getSourceType() {
        return "GC";
    }

    @Override
    public String getEventId() {
        return evid;
    }

}
