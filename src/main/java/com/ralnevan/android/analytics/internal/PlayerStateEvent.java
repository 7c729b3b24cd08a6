/*
 * Base for player-state events: it fixes the event class to "PLST" and the source type to "GC",
 * annotated to be written under the "evcl" and "srcty" keys.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

@ExposeAsObject
public abstract class PlayerStateEvent implements IAnalyticsEvent
{

    @Override
    @ExposeAsField(path="evcl")
    public String getEventClass()
    {
        return "PLST";
    }

    @Override
    @ExposeAsField(path = "srcty")
    public String getSourceType()
    {
        return "GC"; 
    }
}
