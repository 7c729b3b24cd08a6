/*
 * Bridges the app-data key/value calls to AppdataEntries. It adds local argument checks and turns
 * setup failures into Error values on the caller's callback. Registration with Appdata happens
 * once, in the static initializer, when the class is first initialized, not when an instance is
 * built. Each operation gathers the client factory, server environment and app key from
 * RalnevanImpl, forwards the request, and relays the result unchanged through a wrapper callback.
 * Every failure path logs the Error under logTag and reports SimpleAPIStatus.error with null
 * result lists.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.SessionStore;
import com.ralnevan.ww.android.social.AppdataEntries;

import java.util.HashMap;
import java.util.List;

public class AppdataImpl extends SocialBase implements AppdataService {
	/**
	 * Static initializers run in textual order, so this field is set before the static block below
	 * registers it and the registered instance is never null.
	 */
	private static AppdataImpl instance = new AppdataImpl();
	/**
	 * Set per instance in the constructor and used as the Logger tag for each error reported here.
	 */
	String logTag;

	static {
		Appdata.setImplementation(instance);
	}

	public AppdataImpl() {
		logTag = AppdataImpl.class.getSimpleName();
	}

	@Override
	public final void getEntries(List<String> keys,final Appdata.IGetEntriesCallback callback) {
		try {
			SessionStore sessionStore = SessionStore.getInstance(RalnevanImpl
					.getInstance().getApplicationContext());
			String userId = sessionStore.getUserId();
			// Only getEntries needs a signed-in user: a null or empty user id from the session
			// ends the call here with UNAUTHORIZED, and no request is sent.
			if (userId == null || "".equals(userId)) {
				Error error = new Error(ErrorMap.UNAUTHORIZED);
				Logger.error(logTag, error.getDescription(), error);
				callback.onComplete(SimpleAPIStatus.error, error,null,null);
				return;
			}

			// On success the result arrives only through this wrapper, which hands status, error,
			// keys and values to the caller unchanged.
			AppdataEntries.getEntries(userId, keys, RalnevanImpl.getInstance()
					.newClientFactory(), RalnevanImpl.getInstance().getAppConfig()
					.getServerEnvironment(), RalnevanImpl.getInstance().getAppKey(),new Appdata.IGetEntriesCallback(){

						@Override
						public void onComplete(SimpleAPIStatus status,
								Error retError, List<String> returnKeys,
								List<String> returnValues) {
							callback.onComplete(status, retError, returnKeys, returnValues);
						}});

		} catch (InvalidParameterException ipe) {
			// An InvalidParameterException raised anywhere in the try block is reported as an
			// invalid-argument error that carries the exception.
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT,
					ipe);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error,null ,null);
		} catch (InvalidCredentialsConfigurationException ie) {
			// A credentials-configuration failure is reported as not initialized, and the
			// exception itself is not attached to the Error.
			Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error,null,null);
		}
		
	}

	@Override
	public final void updateEntries(List<String> keys, List<String> values,final Appdata.IUpdateEntriesCallback callback) {
		
		// Keys and values must both be non-null, non-empty and equal in length; for example, two
		// keys with one value fail here before any map is built.
		if (keys == null || keys.size()==0 || values == null || values.size()==0 || keys.size()!=values.size()) {
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error,null);
		} else {
			try {
				// Pairs keys and values by index, so a repeated key keeps its last value: keys [a,
				// a] with values [1, 2] send only a=2.
				HashMap<String, String> entries = new HashMap<String, String>();
				for (int i = 0; i < keys.size(); i++) {
					entries.put(keys.get(i), values.get(i));
				}
				// The request carries the entry map and the app settings only; no session user id
				// is looked up for updates.
				AppdataEntries.updateEntries(entries, RalnevanImpl
						.getInstance().newClientFactory(), RalnevanImpl
						.getInstance().getAppConfig().getServerEnvironment(), RalnevanImpl
						.getInstance().getAppKey(), new Appdata.IUpdateEntriesCallback(){

							@Override
							public void onComplete(SimpleAPIStatus status,
									Error retError, List<String> returnKeys) {
								callback.onComplete(status, retError,  returnKeys);
							}
							
						});
				
			} catch (InvalidParameterException ipe) {
				Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT,
						ipe);
				Logger.error(logTag, error.getDescription(), error);
				callback.onComplete(SimpleAPIStatus.error, error,null);

			} catch (InvalidCredentialsConfigurationException ie) {
				Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
				Logger.error(logTag, error.getDescription(), error);
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		}
	}

	@Override
	public final void deleteEntries(List<String> keys, final Appdata.IDeleteEntriesCallback callback) {
		try {
			// Keys are not checked locally: null or empty lists go straight to AppdataEntries, and
			// only an InvalidParameterException from this call becomes an invalid-argument error.
			AppdataEntries.deleteEntries(keys, RalnevanImpl
					.getInstance().newClientFactory(), RalnevanImpl.getInstance()
					.getAppConfig().getServerEnvironment(), RalnevanImpl.getInstance().getAppKey(),new Appdata.IDeleteEntriesCallback() {
				
				@Override
				public void onComplete(SimpleAPIStatus status, Error retError,
						List<String> returnKeys) {
					callback.onComplete(status, retError, returnKeys);
				}
			});
		} catch (InvalidParameterException ipe) {
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT,
					ipe);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error,null);
		} catch (InvalidCredentialsConfigurationException ie) {
			Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error,null);
		}
	}
}
