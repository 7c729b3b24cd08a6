package com.ralnevan.global.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

/**
 * <p>
 * RalnevanAlarm is a generic alarm manager that can be used as a starting point
 * for having the system start a service at a later time.
 * </p>
 *
 */
@PublicAPI
public class RalnevanAlarm {

    private PendingIntent pendingIntent;

    private String tag = RalnevanAlarm.class.getName();

    private String receiverClass;

    private String serviceClass;

    /**
     * This class should be constructed with the BroadcastReceiver and Service that
     * should be setup to receive the alarm and run.
     * @param String receiverClass - BroadcastReceiver for Alarm
     * @param String serviceClass - Service for action to be done
     */
    public RalnevanAlarm(String receiverClass, String serviceClass) {
        this.receiverClass = receiverClass;
        this.serviceClass = serviceClass;
    }

	/**
	 * Creates a BroadcastReceiver Intent, sets an action from the serviceClass string, and then setup in the AlarmManager.
	 * @param Context context - activity context
     * @param int time - Time in milliseconds to setup alarm to wake up
     * @param boolean recurring - Indicate if this is a onetime or recurring alarm
	 * @return void.
	 */
    public void initialize(Context context, int time, boolean recurring) {
    	// If receiverClass cannot be loaded, the error is logged, no alarm is set and
    	// pendingIntent keeps its earlier value.
    	try {
    		Logger.debug(tag, "Starting Ralnevan Alarm for: " + receiverClass);
    		Intent myIntent = new Intent(context, Class.forName(receiverClass));
    		// The action carries the service class name. RalnevanAlarmReceiver starts the service
    		// named by the action.
    		myIntent.setAction(serviceClass);
        	// Request code 0 and flags 0 mean that a matching intent for the same receiver and
        	// action gets back the existing PendingIntent rather than a new one.
        	pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
            AlarmManager  alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
	            if(recurring) {
	                // time is used as both the first delay and the interval. With 60000, the alarm
	                // fires about a minute from now and then roughly every minute, at inexact
	                // times, waking the device.
	                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, time, pendingIntent);
	            } else {
	                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
	            }
            }
    	} catch (ClassNotFoundException e) {
    		Logger.error(tag, "Exception in RalnevanAlarm: ", e);
    	}
    }

    /**
     * The BroadcastReceiver Intent must be canceled to stop the alarm.
     * @param Context context -activity context
     * @return void.
     *
     */
    public void cancelAlarm(Context context) {
        AlarmManager  alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

}
