/*
 * Callbacks mirroring the Android Activity lifecycle, each given the Activity and the shared
 * AtlData. Unlike the other reporter contracts it does not extend IAdvertiser, so AdevenReporter
 * and ChartBoostReporter implement both.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;

import com.ralnevan.android.ads.AtlData;

public interface ILifecycleReporter {
    public abstract void onCreate(Activity activity, final AtlData atlData);

    public abstract void onStart(Activity activity, final AtlData atlData);

    public abstract void onRestart(Activity activity, final AtlData atlData);


    public abstract void onResume(Activity activity, final AtlData atlData);

    public abstract void onPause(Activity activity, final AtlData atlData);


    public abstract void onStop(Activity activity, final AtlData atlData);

    public abstract void onDestroy(Activity activity, final AtlData atlData);

}
