package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

/**
 * This is the most basic event structure.
 * 
 * Event Ids are a description of the event type.
 * 
 * Payloads are specific to the event type, described by the event id.
 */
@ExposeAsObject
@PublicAPI
public interface IAnalyticsEvent {

	/**
	 * Each event exposes these three ids under the fixed top-level keys srcty, evid and evcl.
	 */
	@ExposeAsField(path = "srcty")
	String getSourceType();

	@ExposeAsField(path = "evid")
	String getEventId();

	@ExposeAsField(path = "evcl")
	String getEventClass();

	/**
	 * A marker with no members. Events add their data through their own evpl.* field paths.
	 */
	@ExposeAsObject
	interface Payload {
	}
	
	/**
	 * Additional data specific to this event type.
	 */
	@ExposeAsField(path = "evpl")
	Payload getEventPayload();

}
