package com.ralnevan.android.analytics.internal;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes event timing info to each message - the wall clock event
 * time in milliseconds, the time since this writer was created in millis,
 * and the default time zone's display name.
 */
public final class TimingContributor implements PropertyWriter
{

    private long startTime;

    public TimingContributor()
    {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void write(JSONObject props) throws JSONException
    {
        long nowTime = System.currentTimeMillis();
        props.put("evts", nowTime);
        // Example: created at 1000 and written at 4500 gives seqdt 3500. Both are wall-clock
        // readings.
        props.put("seqdt", nowTime - startTime);
        // Read on every write, so a change of the default zone shows up in later events.
        props.put("tz", TimeZone.getDefault().getDisplayName());
    }


}
