package com.ralnevan.global.android.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a received C2DM message and takes action.
 */
public interface MessageHandler {

    /**
     * startTime is System.currentTimeMillis() at receipt; implementations budget slow work against
     * it.
     */
    void process(Context context, Intent intent, long startTime);

}
