package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/**
 * A class that adds properties to an Event.
 */
public interface PropertyWriter
{
    /**
     * Writers change the given object in place. Any exception makes EventReporterSession drop the
     * event.
     */
    public void write(JSONObject props) throws Exception;
}
