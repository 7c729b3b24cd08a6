// Stand-in for the Chartboost SDK 4.x preferences (com.chartboost.sdk.CBPreferences): records the calls.
package com.chartboost.sdk;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CBPreferences {

    /** The settings made, in order, e.g. "setAnimationsOff(true)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static final CBPreferences instance = new CBPreferences();

    public static CBPreferences getInstance() {
        return instance;
    }

    public void setImpressionsUseActivities(boolean useActivities) {
        calls.add("setImpressionsUseActivities(" + useActivities + ")");
    }

    public void setAnimationsOff(boolean animationsOff) {
        calls.add("setAnimationsOff(" + animationsOff + ")");
    }

    public void setLoggingLevel(CBLogging.Level level) {
        calls.add("setLoggingLevel(" + level + ")");
    }
}
