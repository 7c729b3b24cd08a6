/*
 * Declares an empty public interop class that has no members.
 */
package com.ralnevan.android.ndk.interop;

public class RemoteNotificationPayloadProxies {
	
}
