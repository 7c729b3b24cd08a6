package com.ralnevan.global.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.global.android.util.Logger;

/**
 * Receiver that logs the intents delivered to it.
 */
public class AndroidIntentReceiver extends BroadcastReceiver {

	private static final String TAG = "AndroidIntentReceiver";
	
	/**
	 * Only logs. The receiver changes no state and forwards nothing, so registering it for more
	 * actions adds only log lines.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "Received an intent: " + intent.getAction());
		// The missing Google account intent is not handled; it is only logged.
		if(intent.getAction().equals("com.google.android.gsf.LOGIN_ACCOUNTS_MISSING")){
			Logger.error(TAG, "No Google account has been set up on this device. Can't register for notifications");
		}
	}

}
