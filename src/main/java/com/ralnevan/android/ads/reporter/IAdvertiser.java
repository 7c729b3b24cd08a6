/*
 * Contract every advertiser reporter meets: configuration from a Context, a logging query and a
 * display name.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

public interface IAdvertiser {
    public abstract boolean configure(Context context, boolean loggingEnabled, boolean debug);

    public abstract boolean isLoggingEnabled();

    public abstract String getInfoString(boolean addVersion);
}
