/*
 * Reads an app ID from string resources in configure and returns whether it was found. onResume
 * and onPause forward activity resume and pause to the Adjust SDK. The other lifecycle calls only
 * write log messages or do nothing.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class AdevenReporter implements IAdvertiser, ILifecycleReporter {

    private static final String TAG = "AdevenReporter";

    private String mAppId = null;
    private String mAppSignature = null;

    @Override
    public boolean configure(Context context, boolean isLoggingEnabled, boolean isDebugEnabled) {
        boolean success = false;

        // A null result counts as a missing resource and makes configure return false.
        mAppId = Util.getString(context, "_ad_AdevenAppId");

        if ((mAppId == null)) {
            // ConfigProblem is always written, so a missing ID shows up even when ATL logging is
            // off.
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App ID is missing from resources");
        } else {
            // ConfigData is written only when ATL logging is enabled, so the ID stays out of the
            // log by default.
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "App ID: %s", mAppId));
            success = true;
        }

        return success;
    }

    @Override
    public void onCreate(Activity activity, AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Create and start session.");
    }

    @Override
    public void onStart(Activity activity, final AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStart()");
    }

    @Override
    public void onRestart(Activity activity, AtlData atlData) {
    }

    @Override
    public void onResume(Activity activity, final AtlData atlData) {
        // Adjust.onResume takes the activity, while the matching Adjust.onPause below takes no
        // arguments.
        Adjust.onResume(activity);
    }

    @Override
    public void onPause(Activity activity, AtlData atlData) {
        Adjust.onPause();
    }

    @Override
    public void onStop(Activity activity, AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
    }

    @Override
    public void onDestroy(final Activity activity, AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public String getInfoString(boolean addVersion) {
        // Returns the display name, with a fixed version suffix only when addVersion is true.
        return addVersion ? "Adeven (3.3.0)" : "Adeven";
    }

}
