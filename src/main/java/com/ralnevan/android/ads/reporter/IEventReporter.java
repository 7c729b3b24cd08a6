/*
 * Contract for reporters that track named events with string parameters, delivering results
 * through a callback that gets the event name and JSON data.
 */
package com.ralnevan.android.ads.reporter;

import com.ralnevan.android.ads.AtlData;

import java.util.HashMap;

import org.json.JSONObject;

public interface IEventReporter {

    public static interface ITrackEventCallback {
        void onComplete(String eventName, JSONObject data);
    }

    public abstract void onTrackEvent(String eventName, HashMap<String, String> eventParameters, ITrackEventCallback callback, final AtlData atlData);
}
