package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

import java.util.Locale;

/**
 * Localized events pick up the user's currently-configured locale and transmit it along with other
 * event data for any event object extending this.
 */
@ExposeAsObject
public abstract class LocalizedEvent extends PlusEvent {

    /**
     * Read once when the event object is created, so a later change of the default locale does not
     * alter an event already built.
     */
    @ExposeAsField(path = "lang")
    public final String language = Locale.getDefault().getLanguage();

    @Override
    public Payload getEventPayload() {
        return new Payload() {
        };
    }

}
