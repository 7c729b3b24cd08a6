/*
 * Configures and drives the shared Chartboost SDK instance from an activity's lifecycle. configure
 * reads an app ID and signature from resources and keeps the logging flag. onCreate uses these to
 * set preferences, start a session and show an interstitial. mChartboost is assigned only in
 * onCreate, so onRestart, onStop and onDestroy rely on onCreate having run first.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.CBPreferences;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class ChartBoostReporter implements IAdvertiser, ILifecycleReporter {
    private static final String TAG = "ChartBoostReporter";

    /**
     * Null until onCreate stores the shared Chartboost instance.
     */
    private Chartboost mChartboost = null;
    private String mAppId = null;
    private String mAppSignature = null;
    /**
     * Copied from configure and read in onCreate to pick the Chartboost logging level.
     */
    private boolean mLoggingEnabled = false;

    @Override
    public boolean configure(Context context, boolean isLoggingEnabled, boolean isDebugEnabled) {
        boolean success = true;

        mLoggingEnabled = isLoggingEnabled;
        mAppId = Util.getString(context, "_ad_ChartBoostAppId");
        mAppSignature = Util.getString(context, "_ad_ChartBoostAppSignature");

        // Each missing value is checked on its own and logs its own ConfigProblem; with both
        // missing, two messages are written and configure returns false.
        if ((mAppId == null) || (mAppSignature == null)) {
            if (mAppId == null) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App ID is missing from resources");
            }

            if (mAppSignature == null) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App signature is missing from resources");
            }

            success = false;
        } else {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App ID: %s", mAppId));
            // Only the fact that a signature exists is logged, never its value.
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, "App Signature is set");
        }

        return success;
    }

    @Override
    public void onCreate(Activity activity, AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Create and start session.");

        // start chartboost session
        mChartboost = Chartboost.sharedChartboost();

        final CBPreferences prefs = CBPreferences.getInstance();

        prefs.setImpressionsUseActivities(true);
        prefs.setAnimationsOff(true);
        // Logging on gives CBLogging.Level.ALL; off gives NONE.
        prefs.setLoggingLevel(mLoggingEnabled ? CBLogging.Level.ALL : CBLogging.Level.NONE);

        // Uses the ID and signature read in configure and passes null as the last argument.
        mChartboost.onCreate(activity, mAppId, mAppSignature, null);
        // The SDK's onStart is driven from here and from onRestart, because this class's own
        // onStart is empty.
        mChartboost.onStart(activity);
        mChartboost.startSession();

        // show an interstitial
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "showInterstitial");
        mChartboost.showInterstitial();
    }

    @Override
    public void onStart(Activity activity, final AtlData atlData) {
    }

    @Override
    public void onRestart(Activity activity, AtlData atlData) {
        // Restarting an activity re-calls the SDK's onStart, pairing with the onStop forwarded
        // below.
        mChartboost.onStart(activity);
    }

    @Override
    public void onResume(Activity activity, final AtlData atlData) {
    }

    @Override
    public void onPause(Activity activity, AtlData atlData) {
    }

    @Override
    public void onStop(Activity activity, AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
        mChartboost.onStop(activity);
    }

    @Override
    public void onDestroy(final Activity activity, AtlData atlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
        mChartboost.onDestroy(activity);
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public String getInfoString(boolean addVersion) {
        // Returns the display name, with a fixed version suffix only when addVersion is true.
        return addVersion ? "ChartBoost (4.0.0)" : "ChartBoost";
    }
}
