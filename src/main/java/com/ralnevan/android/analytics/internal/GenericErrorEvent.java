/*
 * Error event whose id is supplied by the caller. The error field, mapped at evpl.error, is always
 * null because the only constructor sets it to null. getEventPayload returns an empty Payload.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsField;

public final class GenericErrorEvent extends PlusEvent {

	@ExposeAsField(path = "evpl.error")
	public final String error;
	String eventId;

	public GenericErrorEvent(final String eventId) {
		super();
		this.eventId = eventId;
		this.error = null;
	}

	@Override
	@ExposeAsField(path = "evid")
	public final String getEventId() {
		return eventId;
	}

    @Override
    public final com.ralnevan.android.analytics.IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {
        };
    }

}
