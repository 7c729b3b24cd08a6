/*
 * Connects SDK results and notifications to native code. Two proxies implement RalnevanImpl result
 * callbacks, and from onResult they forward their stored long pair, the status, the error and a
 * string to native methods. The notification methods register an observer with NotificationCenter
 * under a rid, wrapping a callbackPtr so that each notification is posted to a native method.
 * Removal takes only the rid. UI-visible and remote-message observers use the same registration
 * calls and differ only in which native post method they invoke.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.NotificationCenter;

public class RalnevanProxies {
	
	public static class getSDKVersionCallback_Proxy implements RalnevanImpl.IGetSDKVersionCallback {
		
		private static final String TAG = "getSDKVersionCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public getSDKVersionCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onResult(SimpleAPIStatus status, Error error, String sdkVersion) {
			getSDKVersionCallback(pCallback, this.pResult, status, error, sdkVersion);
		}
	}
	
	public static native void getSDKVersionCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, String sdkVersion);

	
	
	/**
	 * Same shape as the version proxy, but it delivers the vendor id string.
	 */
	public static class getRalnevanVendorIdCallback_Proxy implements RalnevanImpl.IGetRalnevanVendorIdCallback {
		
		private static final String TAG = "getRalnevanVendorIdCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public getRalnevanVendorIdCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onResult(SimpleAPIStatus status, Error error, String vendorId) {
			getRalnevanVendorIdCallback(pCallback, this.pResult, status, error, vendorId);
		}
	}
	
	public static native void getRalnevanVendorIdCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, String vendorId);
	
	
	
	/**
	 * UIGlue Notification Integration
	 * @param callbackPtr native callback pointer handed back on each post
	 * @param rid observer id
	 * @param id string passed on to the notification center
	 */
	public static void MBRalnevanUIVisibleNotification_AddObserver(
			final long callbackPtr, long rid, String id) {
		// callbackPtr is final so the anonymous observer can capture it; every notification for
		// this registration reuses that captured value.
		NotificationCenter.__private.addRalnevanObserver(
                rid, 
                id, 
                new NotificationCenter.__private.IRalnevanNotificationObserverCallback(){
                    @Override
                    public void onRalnevanNotification(long rid, Object payload) {
                        // The rid posted here is the one the notification center passes to this
                        // method, which shadows the rid argument of the outer method.
                        MBRalnevanUIVisibleNotification_Post(callbackPtr, rid, payload);
                    }
                });
        return;
	}

	/**
	 * Called from Java proxy callback.
	 */
	public static native void MBRalnevanUIVisibleNotification_Post(long callbackPtr, long rid, Object payload);
	
	public static void MBRalnevanUIVisibleNotification_RemoveObserver(long rid) {
        // Takes only rid, so the rid given at add time is the only handle for removal here.
        NotificationCenter.__private.removeRalnevanObserver(rid);
        return;
	}
    
    public static void MBRemoteMessageNotification_AddObserver(
    		final long callbackPtr, long rid, String id) {
		// Registers the same way as the UI-visible case, but the observer posts to
		// MBRemoteMessageNotification_Post.
		NotificationCenter.__private.addRalnevanObserver(
                rid, 
                id, 
                new NotificationCenter.__private.IRalnevanNotificationObserverCallback(){
                    @Override
                    public void onRalnevanNotification(long rid, Object payload) {
                        MBRemoteMessageNotification_Post(callbackPtr, rid, payload);
                    }
                });
        return;
    }
    
    public static native void MBRemoteMessageNotification_Post(long callbackPtr, long rid, Object payload);
    
    public static void MBRemoteMessageNotification_RemoveObserver(long rid) {
        // Calls the same removeRalnevanObserver as the UI-visible variant; the Java side does
        // nothing to tell the two kinds of observer apart.
        NotificationCenter.__private.removeRalnevanObserver(rid);
        return;
    }
}
