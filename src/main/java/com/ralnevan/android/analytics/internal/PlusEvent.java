/*
 * Base for plus events: the event class is "PLUS" and the source type is "PC".
 * EventReporterSession checks for the "PC" source type and then adds the distribution name to
 * "evpl".
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

/**
 * Class representing the base PlusEvent.
 */
@ExposeAsObject
public abstract class PlusEvent implements IAnalyticsEvent
{

    @ExposeAsField(path = "evcl")
    @Override
    public String getEventClass()
    {
        return "PLUS";
    }

    @Override
    @ExposeAsField(path = "srcty")
    public String getSourceType()
    {
        // Switching away from "PC" would stop EventReporterSession from adding the distribution
        // name to these events.
        return "PC";
    }

}
