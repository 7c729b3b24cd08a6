package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.FunnelEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

/**
 * An event to funnel stage listing.
 * These events specify which stage in a given funnel the application considers
 * the player to be at.
 */
@ExposeAsObject()
@PublicAPI
public class FunnelStageEvent extends FunnelEvent {

    /**
     * The funnel name is the event id, so each funnel reports under its own evid.
     */
    @ExposeAsField(path = "evid")
    public final String evid;

	/**
	 * stage and stageName are stored as given. Nothing checks that they refer to the same stage.
	 */
	@ExposeAsField(path = "evpl.stage")
	public final int stage;
	@ExposeAsField(path = "evpl.stageName")
	public final String stageName;

	/**
	 * 
	 * @param funnelName
	 *            Name of the funnel to record stage on.
	 * @param stage
	 *            integer value of the current stage in the funnel.
	 * @param stageName
	 *            string name of the current stage in the funnel.
	 */
    public FunnelStageEvent(final String funnelName, final int stage, final String stageName) {
        super();
        this.evid = funnelName;
        this.stage = stage;
        this.stageName = stageName;
    }

	@Override
	public IAnalyticsEvent.Payload getEventPayload() {
		return new IAnalyticsEvent.Payload() {
		};
	}

	/**
	 * Returns the funnel name from the constructor, including null if null was passed.
	 */
	@Override
	public String getEventId() {
		return this.evid;
	}

}
