/*
 * On app launch, sends one tracking ping through sendTracking unless AtlData records that an
 * earlier ping succeeded. The sent flag and the failure counters are stored in AtlData under the
 * subclass's customDataId and saved, so a failed ping is tried again on the next launch. The
 * outcome callback runs on AsyncTrackingReporter's worker thread, so the AtlData updates and the
 * save happen off the calling thread. Subclasses supply tag, customDataId and the ping URL.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.util.HashMap;

public abstract class RetriableAsyncLaunchReporter extends AsyncTrackingReporter implements ILaunchReporter {

    /**
     * Keys within the custom data section: a sent flag, failures since the last success or reset,
     * and lifetime failures.
     */
    private static final String CUSTOM_DATA_KEY_PING_SENT = "ping-successfully-sent";
    private static final String CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN = "failed-pings-in-run";
    private static final String CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT = "total-failed-pings";

    @Override
    public void onAppLaunch(final Context context, final AtlData atlData) {
        final String TAG = tag() + " RetriableAsyncLaunchReporter";
        final String CUSTOM_DATA_ID = customDataId();

        // A null ID is a hard error, thrown before any AtlData is read or any ping is sent.
        if (CUSTOM_DATA_ID == null) {
            throw new RuntimeException("Custom data ID is not set for " + tag());
        }

        boolean successfullySent = atlData.getCustomBoolean(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_PING_SENT, false);

        if (successfullySent) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG,
                    "Ping was previously sent successfully. Not re-pinging.");
        } else {
            // The lifetime count is only ever increased, below; neither success nor reset clears
            // it.
            int totalAttemptsSoFar = atlData.getCustomInt(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, 0);

            if (totalAttemptsSoFar > 0) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG,
                        "Sending ping. (Tried and failed " + totalAttemptsSoFar + " times before.)");
            } else {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Sending ping.");
            }

            // The URL is rebuilt on every launch from the current Context and AtlData.
            final String postUrl = this.constructPostUrl(context, atlData);

            AtlLogImpl.getInstance().atld(TAG, "Hitting url: " + postUrl);

            this.sendTracking(postUrl, new ISendTrackingCallback() {
                @Override
                public void onComplete(boolean success, HashMap<String, Object> data) {
                    if (success) {
                        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.RequestResponseStatus, TAG, "Ping sent successfully.");

                        // On success the flag is set and the per-run count is zeroed, then saved,
                        // so later launches skip the ping.
                        atlData.setCustomBoolean(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_PING_SENT, true);
                        atlData.setCustomInt(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, 0);
                        atlData.save(context);
                    } else {
                        // Example: with total 2 and run 1 stored, a failure saves total 3 and run
                        // 2, and the flag stays false so the next launch tries again.
                        int totalAttempts = atlData.getCustomInt(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, 0);
                        int attemptsInRun = atlData.getCustomInt(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, 0);

                        atlData.setCustomInt(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, totalAttempts + 1);
                        atlData.setCustomInt(CUSTOM_DATA_ID, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, attemptsInRun + 1);
                        atlData.save(context);

                        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.RequestResponseError, TAG,
                                "Ping failed. Retry on next launch.");
                        AtlLogImpl.getInstance().atld(TAG, "Data: " + data.toString());
                    }
                }
            });
        }
    }

    /*
     * Clear the sent flag and the per-run failure count so the ping is sent again.
     */
    protected void reset(Context context, AtlData atlData, String customDataId) {
        // Leaves the lifetime failure count untouched; clearing the flag makes the next
        // onAppLaunch send the ping again.
        final String TAG = tag() + " RetriableAsyncLaunchReporter";

        AtlLogImpl.getInstance().atld(TAG, "Resetting.");

        atlData.setCustomBoolean(customDataId, CUSTOM_DATA_KEY_PING_SENT, false);
        atlData.setCustomInt(customDataId, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, 0);
        atlData.save(context);
    }

    /*
     * Provide the data ID used to store data in AtlData for retrying failed
     * pings across app launches.
     */
    protected abstract String customDataId();

    /**
     * Returns the URL fetched by GET for the launch ping.
     */
    protected abstract String constructPostUrl(Context context, AtlData atlData);
}
