/*
 * Advertiser contract with paired start and stop session hooks, each given a Context and AtlData.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;

public interface ISessionReporter extends IAdvertiser {
    public abstract void onStartSession(Context context, final AtlData atlData);

    public abstract void onStopSession(Context context, final AtlData atlData);
}
