/*
 * Advertiser contract for reporters that receive an Intent with a Context and the shared AtlData.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.AtlData;

public interface IInstallReporter extends IAdvertiser {
    public abstract void onReceiveInstallIntent(Context context, Intent intent, AtlData atlData);
}
