/*
 * Handles the two C2DM broadcast actions. Registration replies store the id under
 * "registration_id" in a private SharedPreferences file, which getRegistrationId reads back.
 * Incoming messages go to a static MessageHandler that defaults to NotificationEmitter and can be
 * replaced through __private.setMessageHandler. Any other action is only acknowledged.
 */
package com.ralnevan.global.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

/**
 * Optional base receiver that hooks into the notifications passed down from Cloud to Device
 * messaging on Android and implements a basic handler for Ralnevan type C2DM messages.
 */
@PublicAPI
public class C2DMBaseReceiver extends BroadcastReceiver {

    /**
     * Kept static so a handler installed through __private survives across receiver instances.
     */
    private static MessageHandler messageHandler = null;

    public C2DMBaseReceiver() {

        // Only fills the default when nothing is set, so a handler installed before construction
        // is not overwritten.
        if(messageHandler == null) {
            messageHandler = new NotificationEmitter();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long startTime = System.currentTimeMillis();

        // Only logged in verbose mode.
        Logger.verbose("C2DMBaseReceiver", "Received intent: " + intent.toString()
                + " (Extra's: " + intent.getExtras().size() + ")");

        // Any other action skips both branches and only reaches the ordered-broadcast
        // acknowledgement.
        if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        }
        else if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            messageHandler.process(context, intent, startTime);
        }

        // A result code only applies to ordered broadcasts, so it is set only in that case.
        if (isOrderedBroadcast()) {
            setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
        }

    }

    /**
     * Stores the registration id if C2DM registration is successful; logs the error otherwise.
     */
    private void handleRegistration(Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        // An error takes precedence over "unregistered", and only a reply with neither stores the
        // id; an unregistration leaves the previously stored id in place.
        if (error != null) {
            Logger.error("C2DMBaseReceiver", "Error on registration: " + error);
        }
        else if (unregistered != null) {
            Logger.error("C2DMBaseReceiver", "Error, unregistered: " + unregistered);
        }
        else {
            Logger.debug("C2DMBaseReceiver", "Received registration id:" + registration);
            __private.storeRegistrationId(context, registration);
        }
    }

    /**
     * Returns an empty string when no id has been stored yet.
     */
    public static String getRegistrationId(Context context) {
        return __private.getStoredRegistrationId(context);
    }

    @PrivateAPI
    public static class __private {

        public static void setMessageHandler(MessageHandler emitter) {
            messageHandler = emitter;
        }

        public static void storeRegistrationId(Context context, String registrationId) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE ).edit();
            editor.putString("registration_id", registrationId);
            // commit writes synchronously, so a getStoredRegistrationId call made right after sees
            // the new value.
            editor.commit();

            Logger.debug("C2DMBaseReceiver", "C2DM Registration key set to: " + registrationId);
        }

        public static String getStoredRegistrationId(Context context) {
            return context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).getString("registration_id", "");
        }

    }
}
