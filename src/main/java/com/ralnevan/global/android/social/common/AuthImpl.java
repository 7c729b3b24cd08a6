/*
 * Connects token authorization to the WWAuth network call and the user-upgrade flow to the
 * RalnevanWebManager web screen. The static initializer registers one instance with Auth when the
 * class is first initialized. authorizeToken forwards straight to the network layer. Both upgrade
 * methods first require Ralnevan to be initialized, then show the USER_UPGRADE web action and
 * translate its dismiss, error and success results into CancelableAPIStatus values.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.social.WWAuth;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.util.HashMap;
import java.util.List;

public final class AuthImpl extends SocialBase implements AuthService {
	private static final String logTag = AuthImpl.class.getSimpleName();
	
	static {
		Auth.setImplementation(new AuthImpl());
	}

	@Override
	public final void authorizeToken(String token, final Auth.IAuthorizeTokenCallback callback) {
		try {
			// Takes the app key from Ralnevan rather than RalnevanImpl; the wrapper relays status,
			// error and verifier unchanged.
			WWAuth.authorizeToken(token, RalnevanImpl.getInstance().newClientFactory(), RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(), Ralnevan.getInstance().getAppKey(), new Auth.IAuthorizeTokenCallback(){

				@Override
				public void onComplete(SimpleAPIStatus status, Error error,
						String verifier) {
					callback.onComplete(status, error, verifier);
				}
				
			});
		} catch (InvalidParameterException ipe) {
			// Only an InvalidParameterException is caught here, and the verifier passed to the
			// caller is null on this path.
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ipe);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error,null);
		}
	}

	@Override
	public final void executeUserUpgrade(Activity activity, final Auth.IExecuteUserUpgradeCallback callback) {
		// Without initialization the caller gets an error at once and no web screen is shown.
		if(!Ralnevan.isInitialized()) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
		} else {
			RalnevanWebManager.show(activity, RalnevanWebManager.Action.USER_UPGRADE, null, new RalnevanWebManager.StatusCallback() {
				@Override
				public void onResult(DismissableAPIStatus status,
						Error error, HashMap<String, String> responseVal) {
					// A dismissal maps to cancel with no error; only the error status forwards the
					// web manager's Error, and responseVal is not used.
					if(status == DismissableAPIStatus.dismiss) {
						callback.onComplete(CancelableAPIStatus.cancel, null);
					} else if(status == DismissableAPIStatus.error) {
						callback.onComplete(CancelableAPIStatus.error, error);
					} else if(status == DismissableAPIStatus.success) {
						callback.onComplete(CancelableAPIStatus.success, null);
					}
				}
			});
			
		}
	}

	@Override
	public final void executeUserUpgradeWithParams(Activity activity, List<String> paramNames, List<String> paramValues,
			final Auth.IExecuteUserUpgradeWithParamsCallback callback) {
		if(!Ralnevan.isInitialized()) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// Pairs names with values by index, so paramValues needs at least as many entries as
			// paramNames. Extra values are ignored, and a repeated name keeps its last value:
			// names [a, a] with values [1, 2] give a=2.
			for (int i = 0; i < paramNames.size(); i++) {
				params.put(paramNames.get(i), paramValues.get(i));
			}
			
			// Same status mapping as executeUserUpgrade; only the params map differs.
			RalnevanWebManager.show(activity, RalnevanWebManager.Action.USER_UPGRADE, params, new RalnevanWebManager.StatusCallback() {
				@Override
				public void onResult(DismissableAPIStatus status,
						Error error, HashMap<String, String> responseVal) {
					if(status == DismissableAPIStatus.dismiss) {
						callback.onComplete(CancelableAPIStatus.cancel, null);
					} else if(status == DismissableAPIStatus.error) {
						callback.onComplete(CancelableAPIStatus.error, error);
					} else if(status == DismissableAPIStatus.success) {
						callback.onComplete(CancelableAPIStatus.success, null);
					}
				}
			});
		}
	}
}
