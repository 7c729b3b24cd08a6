/*
 * The caller chooses the event id, and the constructor's payload argument becomes evpl. The player
 * state is mapped at evpl.plst, which nests it under the same evpl key. The event class is fixed
 * to "GAME" and the source type to "GC". getEventPayload returns an empty Payload, so all the data
 * sits in the annotated fields.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

import org.json.JSONObject;

/**
 * A game-defined event carrying an arbitrary JSON payload and the player state.
 */
@ExposeAsObject
@PublicAPI
public class GameEvent implements IAnalyticsEvent {

    @ExposeAsField(path = "evid")
    public final String evid;

    @ExposeAsField(path = "evpl.plst")
    public final JSONObject plst;

    @ExposeAsField(path = "evpl")
    public final JSONObject evpl;

    public GameEvent(final String evid, final JSONObject payload, final JSONObject plst) {
        this.evid = evid;
        this.evpl = payload;
        this.plst = plst;
    }

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {
        };
    }

    @Override
    @ExposeAsField(path = "evcl")
    public String getEventClass() {
        return "GAME";
    }

    @Override
    @ExposeAsField(path = "srcty")
    public String getSourceType() {
        return "GC";
    }

    @Override
    public String getEventId() {
        return evid;
    }

}
