// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageHandlerBase: the IntentService that
// turns ADM's registration and message intents into the onRegistered/onUnregistered/onRegistrationError/onMessage calls.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("error")) {
                onRegistrationError(intent.getStringExtra("error"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(intent.getStringExtra("unregistered"));
            } else {
                onRegistered(intent.getStringExtra("registration_id"));
            }
        } else if (RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onMessage(Intent intent);
}
