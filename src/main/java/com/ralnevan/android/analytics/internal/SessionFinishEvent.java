/*
 * Locale-tagged event whose ID is a fixed constant, exposed under the evid path.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeAsField;

public final class SessionFinishEvent extends LocalizedEvent {

    @Override
    @ExposeAsField(path = "evid")
    public final String getEventId() {
        return "SFN";
    }

}
