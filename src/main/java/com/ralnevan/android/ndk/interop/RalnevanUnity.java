/*
 * Declares native login callback entry points and relays messages to Unity game objects through
 * UnityPlayer.UnitySendMessage, logging each message first.
 */
package com.ralnevan.android.ndk.interop;

import android.app.Activity;
import android.util.Log;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.unity3d.player.UnityPlayer;

public class RalnevanUnity {
	
	private static Activity mActivity = null;
	
	private static final String TAG = "RalnevanUnity";
	
	public static native void callback_login_onComplete(User user, boolean withAccessToken, long pCallback, long status);
	
	public static native void callback_login_onError(Error error, boolean withAccessToken, long pCallback, long status);
	
	public static native void callback_login_onCancel(boolean withAccessToken, long pCallback, long status);
	
	public static void UnitySendMessageProxy(String gameObjectName, String methodName, String message) {
		// Logs the object name, method name and full message text at info level before sending, so
		// every message payload appears in the device log.
		Log.i(TAG, "ZRQ UnitySendMessage (Java Proxy): " + gameObjectName + "." + methodName + "('" + message + "');");
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
	}
}
