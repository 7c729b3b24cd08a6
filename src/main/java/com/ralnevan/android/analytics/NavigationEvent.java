/*
 * Navigation event that records the source screen id, the destination id and the id of the button
 * that caused the move, mapped at evpl.fro, evpl.to and evpl.btnid. The event id is fixed to
 * "NAV". The event class and source type are inherited from PlusUiEvent, and getEventPayload
 * returns an empty Payload.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.PlusUiEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

@ExposeAsObject
@PublicAPI
public class NavigationEvent extends PlusUiEvent {

    @ExposeAsField(path = "evpl.fro")
    public final String from;

    @ExposeAsField(path = "evpl.to")
    public final String to;

    @ExposeAsField(path = "evpl.btnid")
    public final String btnid;

    public NavigationEvent(String fromId, String toId, String btnid) {
        from = fromId;
        to = toId;
        this.btnid = btnid;
    }

    @Override
    @ExposeAsField(path = "evid")
    public String getEventId() {
        return "NAV";
    }

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {};
    }

}
