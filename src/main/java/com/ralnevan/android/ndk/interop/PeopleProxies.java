/*
 * Bridges People lookups back to native code. Each of the three nested proxies stores two long
 * values at construction. When the SDK calls onComplete, the proxy passes them with the status,
 * the error and the user result to a static native method of the same name.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;

import java.util.List;

public class PeopleProxies {
	
	/**
	 * Handles the current-user result; pCallback and pResult are only assigned in the constructor,
	 * so they stay fixed for the proxy's lifetime.
	 */
	public static class getCurrentUserCallback_Proxy implements People.IGetCurrentUserCallback {

		private static final String TAG = "getCurrentUserCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public getCurrentUserCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error, User currentUser) {
			getCurrentUserCallback(pCallback, pResult, status, error, currentUser);
		}
	}
	
	public static native void getCurrentUserCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, User currentUser);
	
	
	
	public static class getUserForIdCallback_Proxy implements People.IGetUserCallback {
	
		private static final String TAG = "getUserForIdCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public getUserForIdCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error, User currentUser) {
			// The parameter is named currentUser, but it holds whatever User the IGetUserCallback
			// delivers, and it is passed on unchanged.
			getUserForIdCallback(pCallback, pResult, status, error, currentUser);
		}
	}
	
	public static native void getUserForIdCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, User currentUser);
	
	
	public static class getUsersForIdsCallback_Proxy implements People.IGetUsersCallback {
		
		private static final String TAG = "getUsersForIdsCallback_Proxy";
		
		private long pCallback;
		private long pResult;
		
		public getUsersForIdsCallback_Proxy(
				long pCallback, long pResult) {
			this.pCallback = pCallback;
			this.pResult = pResult;
		}
		
		@Override
		public void onComplete(SimpleAPIStatus status, Error error, List<User> users) {
			// The list arrives as users and binds to the native parameter userList; JNI matches
			// arguments by position and type, so the name difference has no effect.
			getUsersForIdsCallback(pCallback, pResult, status, error, users);
		}
	}
	
	public static native void getUsersForIdsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<User> userList);
}
