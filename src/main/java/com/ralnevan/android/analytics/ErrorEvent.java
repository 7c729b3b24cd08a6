/*
 * Error event that carries one message string, mapped at evpl.err, and has the fixed event id
 * "ERR". getEventPayload returns an empty anonymous Payload, so the payload object holds no data
 * and the message is attached only through the field annotation.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.GameOpsEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

/**
 * An event to log an error
 */
@ExposeAsObject()
@PublicAPI
public class ErrorEvent extends GameOpsEvent {
	@ExposeAsField(path = "evpl.err")
	public final String err;
	
	public ErrorEvent(String err) {
        super();
        this.err = err;
    }

	@Override
	@ExposeAsField(path = "evid")
	public String getEventId() {
		return "ERR";
	}

	@Override
	public IAnalyticsEvent.Payload getEventPayload() {
		return new IAnalyticsEvent.Payload() {
		};

	}

	
}
