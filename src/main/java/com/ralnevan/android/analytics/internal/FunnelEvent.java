/*
 * Base for funnel events: the event class "FUNNEL" and the source type "GC" are annotated to be
 * written under the "evcl" and "srcty" keys, and subclasses supply the event-specific fields.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

/**
 * Class representing the base funnel session object.
 */
@ExposeAsObject
public abstract class FunnelEvent implements IAnalyticsEvent
{
    @ExposeAsField(path = "evcl")
    @Override
    public String getEventClass()
    {
        return "FUNNEL";
    }

    @Override
    @ExposeAsField(path = "srcty")
    public String getSourceType()
    {
        return "GC";
    }
}
