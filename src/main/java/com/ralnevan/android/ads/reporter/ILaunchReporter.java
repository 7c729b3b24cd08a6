/*
 * Advertiser contract for reporters invoked on app launch with AtlData.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;

public interface ILaunchReporter extends IAdvertiser {
    public abstract void onAppLaunch(Context context, AtlData atlData);
}
