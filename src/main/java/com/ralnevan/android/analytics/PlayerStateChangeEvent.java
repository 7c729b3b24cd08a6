/*
 * Records a player-state change. The change JSON is mapped at the top-level path change, and the
 * full state at evpl.plst. The evid passed to the constructor is stored and mapped at evid
 * alongside them.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.PlayerStateEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

import org.json.JSONObject;

/**
 * An event to record that the player state changed.
 * Player state is an arbitrary JSON dictionary.
 */
@ExposeAsObject()
@PublicAPI
public class PlayerStateChangeEvent extends PlayerStateEvent{

    @ExposeAsField(path = "change")
    public final JSONObject change;

    @ExposeAsField(path = "evid")
    public final String evid;

    @ExposeAsField(path = "evpl.plst")
    public final JSONObject plst;
    
    public PlayerStateChangeEvent(final String evid, final JSONObject change, final JSONObject plst){
        super();
        this.change = change;
        this.evid = evid;
        this.plst = plst;
    }

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {
        };
    }

    /**
     * Returns the constant "PLSTCHANGE" whatever evid was passed in, and this getter carries the
     * same annotation path as the evid field.
     */
    @Override
    @ExposeAsField(path = "evid")
    public String getEventId() {
        return "PLSTCHANGE";
    }

}
