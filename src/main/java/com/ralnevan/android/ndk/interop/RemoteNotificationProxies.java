/*
 * Returns remote-notification results to native code. Each of the three proxies keeps two long
 * values from its constructor. When onComplete runs, it forwards them, with the status, the error
 * and any result, to a static native method of the same name.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;

public class RemoteNotificationProxies {
	
	/**
	 * Forwards the RemoteNotificationResponse object from a send unchanged, with no null check.
	 */
	public static class sendToUserCallback_Proxy implements RemoteNotification.ISendCallback {
		private static final String TAG = "sendToUserCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public sendToUserCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse remoteNotificationResponse) {
			sendToUserCallback(pCallback, pResult, status, error, remoteNotificationResponse);
		}
	}
	
	public static native void sendToUserCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, RemoteNotificationResponse remoteNotificationResponse);
	
	
	
	public static class getRemoteNotificationsEnabledCallback_Proxy implements RemoteNotification.IGetRemoteNotificationsEnabledCallback {
		private static final String TAG = "getRemoteNotificationsEnabledCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public getRemoteNotificationsEnabledCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error, boolean notificationsEnabled) {
			// The enabled flag is a primitive boolean, so a value reaches native code even when
			// error is set; on the native side the parameter is named isEnabled.
			getRemoteNotificationsEnabledCallback(pCallback, pResult, status, error, notificationsEnabled);
		}
	}
	
	public static native void getRemoteNotificationsEnabledCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, boolean isEnabled);
	
	
	
	/**
	 * Setting the flag yields only a status and an error, so the native call has four arguments.
	 */
	public static class setRemoteNotificationsEnabledCallback_Proxy implements RemoteNotification.ISetRemoteNotificationsEnabledCallback {
		private static final String TAG = "setRemoteNotificationsEnabledCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public setRemoteNotificationsEnabledCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error) {
			setRemoteNotificationsEnabledCallback(pCallback, pResult, status, error);
		}
	}
	
	public static native void setRemoteNotificationsEnabledCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error);
}
