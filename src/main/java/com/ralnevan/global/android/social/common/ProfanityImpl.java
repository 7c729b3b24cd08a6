/*
 * Checks text for profanity through WWProfanity after rejecting null or empty input; the static
 * initializer registers one instance with Profanity.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.social.WWProfanity;

public class ProfanityImpl extends SocialBase implements ProfanityService {
	static {
		Profanity.setImplementation(new ProfanityImpl());
	}

	@Override
	public final void checkProfanity(String text,
			final Profanity.ICheckProfanityCallback callback) {
		// Empty text is a missing-argument error rather than an invalid one, and neither error
		// path here logs anything.
		if ((text == null) || (text.length() == 0)) {
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT);
			// Error paths pass false, so callers should read the boolean only after checking the
			// status.
			callback.onComplete(SimpleAPIStatus.error, error, false);
		} else {
			try {
				WWProfanity.checkProfanity(text,
						RalnevanImpl.getInstance().newClientFactory(),
						RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
						Ralnevan.getInstance().getAppKey(),
						new Profanity.ICheckProfanityCallback() {
							@Override
							public void onComplete(SimpleAPIStatus status,
									Error retError, boolean isValid) {
								callback.onComplete(status, retError, isValid);
							}
						});
			} catch (InvalidParameterException ve) {
				Error error = new Error(
						ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ve);
				callback.onComplete(SimpleAPIStatus.error, error, false);
			}
		}
	}
}
