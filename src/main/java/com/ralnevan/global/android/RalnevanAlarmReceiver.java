/*
 * Starts a service named by the intent action for each received alarm broadcast, falling back to a
 * fixed service class when the action is null. The action string must be a fully qualified class
 * name.
 */
package com.ralnevan.global.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

/**
 * <p>
 * RalnevanAlarmReceiver is a the generic BroadcastReceiver for finding the service and action
 * to be done from a intent.
 * </p>
 *
 */
@PublicAPI
public class RalnevanAlarmReceiver extends BroadcastReceiver {

    private static final String className = RalnevanAlarmReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
	        Logger.debug(className, "Ralnevan Alarm Received starting service: " + action);
            // The null check comes after the debug log, so the log shows null for such intents.
            if (action == null) {
                action = "com.ralnevan.global.android.bank.RetryTransactionService";
            }
	        // An action naming no loadable class is logged and no service is started.
	        Intent myIntent = new Intent(context, Class.forName(action));
	    	context.startService(myIntent);
        } catch (ClassNotFoundException e) {
    		Logger.error(className, "RalnevanAlarmReceiver exception: ", e);
    	}
    }
}
