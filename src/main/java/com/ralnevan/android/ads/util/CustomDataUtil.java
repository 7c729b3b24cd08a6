/*
 * Records the outcome of one ping in the given tracking data, under the given namespace. It stores
 * whether the last ping succeeded and adds one to either the success or the failure counter, which
 * starts from 0 when absent. It then saves the data through the context.
 */
package com.ralnevan.android.ads.util;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;

abstract public class CustomDataUtil {

	private static final String CUSTOM_DATA_KEY_LAST_PING_SENT_SUCCESSFULLY = "last-ping-successfully-sent";
	private static final String CUSTOM_DATA_KEY_TOTAL_SUCCESSFUL_PINGS_COUNT = "total-successful-pings";
	private static final String CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT = "total-failed-pings";
    
    public static void storeDataForResult(Context context, AtlData localtrackingData, String namespace, boolean result) {
    	
		localtrackingData.setCustomBoolean(namespace, CUSTOM_DATA_KEY_LAST_PING_SENT_SUCCESSFULLY, result);
		
		if (result) {
			localtrackingData.setCustomInt(namespace,CUSTOM_DATA_KEY_TOTAL_SUCCESSFUL_PINGS_COUNT, localtrackingData.getCustomInt(namespace, CUSTOM_DATA_KEY_TOTAL_SUCCESSFUL_PINGS_COUNT, 0)+1);
		} else {
			localtrackingData.setCustomInt(namespace,CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, localtrackingData.getCustomInt(namespace, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, 0)+1);
		}
		
		// Saving comes after both writes, so the flag and the counter change are persisted by a
		// single call.
		localtrackingData.save(context);
		
    }
}
