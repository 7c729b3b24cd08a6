/*
 * Returns a profanity-check result to native code. The proxy stores two long values at
 * construction, and onComplete forwards them with the status, the error and the boolean flag to
 * checkProfanityCallback.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Profanity;

public class ProfanityProxies {
	public static class checkProfanityCallback_Proxy implements Profanity.ICheckProfanityCallback {
		
		private static final String TAG = "checkProfanityCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public checkProfanityCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error, boolean containsProfanity) {
			// containsProfanity is a primitive, so native code always gets true or false, even
			// when error is set.
			checkProfanityCallback(pCallback, pResult, status, error, containsProfanity);
		}
	}

	public native static void checkProfanityCallback(long pCallback,
			long pResult, SimpleAPIStatus status,
			Error error, boolean containsProfanity);
	
}
