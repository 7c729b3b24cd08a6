/*
 * Replaces the fourteen callbacks and the balance-update notification of SocialServiceProxies when
 * a Robolectric test lists this shadow. Each method records its name and then its arguments,
 * unchanged and in declared order, with NativeSide. For a callback, positions 0 to 3 are
 * pCallback, pResult, status and error, and any payloads follow from position 4. The status type
 * varies by call: Simple, Cancelable or Dismissable.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of SocialServiceProxies. */
@Implements(SocialServiceProxies.class)
public class ShadowSocialServiceProxies {

	/**
	 * Login callbacks carry a CancelableAPIStatus and nothing after error.
	 */
	@Implementation
	protected static void executeLoginCallback(long pCallback, long pResult, CancelableAPIStatus status, Error error) {
		NativeSide.record("executeLoginCallback", pCallback, pResult, status, error);
	}

	@Implementation
	protected static void executeLoginWithParamsCallback(long pCallback, long pResult, CancelableAPIStatus status, Error error) {
		NativeSide.record("executeLoginWithParamsCallback", pCallback, pResult, status, error);
	}

	@Implementation
	protected static void executeLogoutCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error) {
		NativeSide.record("executeLogoutCallback", pCallback, pResult, status, error);
	}

	/**
	 * Only this callback carries a DismissableAPIStatus.
	 */
	@Implementation
	protected static void showPromotionsCallback(long pCallback, long pResult, DismissableAPIStatus status, Error error) {
		NativeSide.record("showPromotionsCallback", pCallback, pResult, status, error);
	}

	@Implementation
	protected static void purchaseASCItemCallback(long pCallback, long pResult, CancelableAPIStatus status, Error error) {
		NativeSide.record("purchaseASCItemCallback", pCallback, pResult, status, error);
	}

	/**
	 * Keys and values are recorded as two separate lists at positions 4 and 5. A test pairs them
	 * by index.
	 */
	@Implementation
	protected static void syncSocialAccountWithParamsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error,
			List<String> keys, List<String> values) {
		NativeSide.record("syncSocialAccountWithParamsCallback", pCallback, pResult, status, error, keys, values);
	}

	/**
	 * The three strings follow error as userId at 4, facebookId at 5 and the access token at 6.
	 */
	@Implementation
	protected static void checkFacebookStatusCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error,
			String userId, String facebookId, String facebookAccessToken) {
		NativeSide.record("checkFacebookStatusCallback", pCallback, pResult, status, error, userId, facebookId, facebookAccessToken);
	}

	@Implementation
	protected static void getFacebookIdCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, String userId,
			String facebookId) {
		NativeSide.record("getFacebookIdCallback", pCallback, pResult, status, error, userId, facebookId);
	}

	@Implementation
	protected static void getSocialAccountCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error,
			List<String> keys, List<String> values) {
		NativeSide.record("getSocialAccountCallback", pCallback, pResult, status, error, keys, values);
	}

	/**
	 * The int amount is the only payload, at position 4.
	 */
	@Implementation
	protected static void giftASCCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, int amount) {
		NativeSide.record("giftASCCallback", pCallback, pResult, status, error, amount);
	}

	@Implementation
	protected static void getASCItemsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<ItemData> items) {
		NativeSide.record("getASCItemsCallback", pCallback, pResult, status, error, items);
	}

	/**
	 * The payloads keep declared order: imageWidth at 4, currency at 5, currencyIcon at 6 and
	 * imageDataUri at 7.
	 */
	@Implementation
	protected static void getCurrentBalanceDetailsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error,
			int imageWidth, String currency, String currencyIcon, String imageDataUri) {
		NativeSide.record("getCurrentBalanceDetailsCallback", pCallback, pResult, status, error, imageWidth, currency, currencyIcon, imageDataUri);
	}

	/**
	 * Unlike the details callback, the int comes last: currency at 4, currencyIcon at 5 and
	 * balance at 6.
	 */
	@Implementation
	protected static void getCurrentBalanceCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error,
			String currency, String currencyIcon, int balance) {
		NativeSide.record("getCurrentBalanceCallback", pCallback, pResult, status, error, currency, currencyIcon, balance);
	}

	@Implementation
	protected static void showBalanceButtonCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error) {
		NativeSide.record("showBalanceButtonCallback", pCallback, pResult, status, error);
	}

	/**
	 * Takes pCallback, observer and notification only, so the notification is at position 2.
	 */
	@Implementation
	protected static void MBBalanceUpdateNotification_Post(long pCallback, long observer, Object notification) {
		NativeSide.record("MBBalanceUpdateNotification_Post", pCallback, observer, notification);
	}
}
