/*
 * Receives messages through the ADM handler base. New registration ids are stored with
 * C2DMBaseReceiver's preferences helper, and each incoming message intent is passed to a static
 * MessageHandler that defaults to NotificationEmitter. The nested Receiver binds the broadcast
 * receiver to this handler class.
 */
package com.ralnevan.global.android.c2dm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.ralnevan.global.android.util.Logger;

public class ADMHandler extends ADMMessageHandlerBase {

    private static final String logTag = ADMHandler.class.getSimpleName();

    /**
     * This field is separate from C2DMBaseReceiver's, so
     * C2DMBaseReceiver.__private.setMessageHandler does not change the handler used here.
     */
    private static MessageHandler messageHandler = null;

    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(ADMHandler.class);
        }
    }

    public ADMHandler() {
        super(ADMHandler.class.getName());
        // The default is created only once and is then shared by every later instance.
        if(messageHandler == null) {
            messageHandler = new NotificationEmitter();
        }
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        Logger.debug(logTag, "Received registration id:" + newRegistrationId);
        // Uses the same preferences store as C2DM, so C2DMBaseReceiver.getRegistrationId also
        // returns ids received here.
        C2DMBaseReceiver.__private.storeRegistrationId(this, newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
    }

    @Override
    protected void onRegistrationError(String errorId) {
    }

    @Override
    protected void onMessage(Intent intent) {
        // Taken before logging and processing so that NotificationEmitter measures its image-fetch
        // time budget from when the message arrived.
        long startTime = System.currentTimeMillis();
        Logger.verbose(logTag, "Received intent: " + intent.toString()
                + " (Extra's: " + intent.getExtras().size() + ")");

        messageHandler.process(
            getApplicationContext(),
            intent,
            startTime);
    }

}
