/*
 * Contract for authorizing a token and for running the user-upgrade flow with or without
 * name/value parameters, each answering through an Auth callback.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import java.util.List;

public interface AuthService {
	void authorizeToken(String token,Auth.IAuthorizeTokenCallback callback);
	void executeUserUpgrade(Activity activity,Auth.IExecuteUserUpgradeCallback callback);
	void executeUserUpgradeWithParams(Activity activity,List<String> paramNames,List<String> paramValues,Auth.IExecuteUserUpgradeWithParamsCallback callback);
}
