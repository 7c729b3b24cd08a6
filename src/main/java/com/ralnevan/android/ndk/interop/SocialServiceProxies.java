/*
 * Relays the results of asynchronous social service calls into native code. Each nested proxy
 * class stores two long values given at construction. When the service calls its onComplete
 * method, the proxy passes both values unchanged, with the status, error and result arguments, to
 * a matching static native method. The proxies keep no other state and convert nothing, so each
 * onComplete argument order must match its native declaration exactly. The balance-update methods
 * bridge notifications in the same way: adding an observer captures a long value that is handed
 * back on every post.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service;

import java.util.List;

public class SocialServiceProxies {

	/**
	 * Forwards the gift result, including the reward amount, to the native giftASCCallback.
	 */
	public static class giftASCCallback_Proxy implements
			Service.IGiftASCCallback {

		private static final String TAG = "giftASCCallback_Proxy";
		/**
		 * Opaque value from the creator. It is only ever passed back as the first native argument
		 * and is never read or changed here.
		 */
		private long					pCallback;
		/**
		 * Second opaque value, passed back unchanged as the second native argument.
		 */
		private long					pResult;

		/**
		 * The first argument becomes pCallback and the second becomes pResult, so swapping them at
		 * the call site swaps them in every native call.
		 */
		public giftASCCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				int rewardAmount) {

			// This runs on whatever thread the service uses to complete, so the native side
			// receives the call on that thread.
			giftASCCallback(pCallback, pResult, status, error, rewardAmount);
		}
	}

	/**
	 * The body is supplied by a loaded native library. If none registers it, the first call throws
	 * UnsatisfiedLinkError.
	 */
	public static native void giftASCCallback(long pCallback, long pResult,
			SimpleAPIStatus status, Error error, int rewardAmount);

	/**
	 * Forwards a purchase result, whose status is a CancelableAPIStatus rather than a
	 * SimpleAPIStatus.
	 */
	public static class purchaseASCItemCallback_Proxy implements
			Service.IPurchaseASCItemCallback {
		private static final String TAG = "purchaseASCItemCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public purchaseASCItemCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(CancelableAPIStatus status, Error error) {

			purchaseASCItemCallback(pCallback, pResult, status, error);
		}
	}

	/**
	 * Forwards the item list as received, without copying or checking it.
	 */
	public static class getASCItemsCallback_Proxy implements
			Service.IGetASCItemsCallback {
		private static final String TAG = "getASCItemsCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public getASCItemsCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				List<ItemData> items) {
			getASCItemsCallback(pCallback, pResult, status, error, items);
		}
	}

	public static native void getASCItemsCallback(long pCallback, long pResult,
			SimpleAPIStatus status, Error error, List<ItemData> items);

	/**
	 * Has the same argument shape as the sync proxy below: two string lists, identity providers
	 * first, then token providers.
	 */
	public static class getSocialAccountCallback_Proxy implements
			Service.IGetSocialAccountCallback {

		private static final String TAG = "getSocialAccountCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public getSocialAccountCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				List<String> enabledIdentityProviders,
				List<String> validTokenProviders) {

			getSocialAccountCallback(pCallback, pResult, status, error,
					enabledIdentityProviders, validTokenProviders);
		}
	}

	/**
	 * Forwards the user id string followed by the access token string, in that order.
	 */
	public static class getFacebookIdCallback_Proxy implements
			Service.IGetFacebookIdCallback {
		private static final String TAG = "getFacebookIdCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public getFacebookIdCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				String fbUserId, String accessToken) {
			getFacebookIdCallback(pCallback, pResult, status, error, fbUserId,
					accessToken);
		}
	}

	/**
	 * Its onComplete signature matches the account proxy above, but it targets a different native
	 * method.
	 */
	public static class syncSocialAccountWithParamsCallback_Proxy implements
			Service.ISyncSocialAccountWithParamsCallback {
		private static final String TAG = "syncSocialAccountWithParamsCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public syncSocialAccountWithParamsCallback_Proxy(long pOnComplete,
				long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				List<String> enabledIdentityProviders,
				List<String> validTokenProviders) {

			syncSocialAccountWithParamsCallback(pCallback, pResult, status,
					error, enabledIdentityProviders, validTokenProviders);
		}
	}

	/**
	 * Forwards three strings in the order connect status, graph endpoint, then attributed id.
	 */
	public static class checkFacebookStatusCallback_Proxy implements
			Service.ICheckFacebookStatusCallback {
		private static final String TAG = "checkFacebookStatusCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public checkFacebookStatusCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				String facebookConnectStatus, String facebookGraphEndPoint,
				String attributedFacebookId) {

			checkFacebookStatusCallback(pCallback, pResult, status, error,
					facebookConnectStatus, facebookGraphEndPoint,
					attributedFacebookId);
		}
	}

	/**
	 * The only proxy whose status is a DismissableAPIStatus.
	 */
	public static class showPromotionsCallback_Proxy implements
			Service.IShowPromotionsCallback {
		private static final String TAG = "showPromotionsCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public showPromotionsCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(DismissableAPIStatus status, Error error) {
			showPromotionsCallback(pCallback, pResult, status, error);
		}
	}

	/**
	 * The int balance comes first here, then SKU, item name and item image.
	 */
	public static class getCurrentBalanceDetailsCallback_Proxy implements
			Service.IGetCurrentBalanceDetailsCallback {
		private static final String TAG = "getCurrentBalanceDetailsCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public getCurrentBalanceDetailsCallback_Proxy(long pOnComplete,
				long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				int inGamePaymentBalance, String SKU, String virtualItemName,
				String virtualItemImage) {
			getCurrentBalanceDetailsCallback(pCallback, pResult, status, error,
					inGamePaymentBalance, SKU, virtualItemName,
					virtualItemImage);
		}
	}

	/**
	 * Unlike the details proxy, the int amount comes last, after the name and the image URL, so
	 * the native side must read the arguments in this order.
	 */
	public static class getCurrentBalanceCallback_Proxy implements
			Service.IGetCurrentBalanceCallback {
		private static final String TAG = "getCurrentBalanceCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public getCurrentBalanceCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error,
				String virtualCurrencyName, String virtualCurrencyImageUrl,
				int virtualCurrencyAmount) {

			getCurrentBalanceCallback(pCallback, pResult, status, error,
					virtualCurrencyName, virtualCurrencyImageUrl,
					virtualCurrencyAmount);
		}
	}

	/**
	 * Forwards only status and error, with no result values.
	 */
	public static class showBalanceButtonCallback_Proxy implements
			Service.IShowBalanceButtonCallback {
		private static final String TAG = "showBalanceButtonCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public showBalanceButtonCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error) {
			showBalanceButtonCallback(pCallback, pResult, status, error);
		}
	}

	/**
	 * Forwards only status and error, with no result values.
	 */
	public static class executeLogoutCallback_Proxy implements
			Service.IExecuteLogoutCallback {
		private static final String TAG = "executeLogoutCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public executeLogoutCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(SimpleAPIStatus status, Error error) {

			executeLogoutCallback(pCallback, pResult, status, error);
		}
	}

	/**
	 * Uses CancelableAPIStatus, like the plain login and purchase proxies.
	 */
	public static class executeLoginWithParamsCallback_Proxy implements
			Service.IExecuteLoginWithParamsCallback {
		private static final String TAG = "executeLoginWithParamsCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public executeLoginWithParamsCallback_Proxy(long pOnComplete,
				long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(CancelableAPIStatus status, Error error) {
			executeLoginWithParamsCallback(pCallback, pResult, status, error);
		}
	}

	/**
	 * Has the same native signature shape as the login-with-params proxy, but a separate native
	 * target.
	 */
	public static class executeLoginCallback_Proxy implements
			Service.IExecuteLoginCallback {
		private static final String TAG = "executeLoginCallback_Proxy";
		private long					pCallback;
		private long					pResult;

		public executeLoginCallback_Proxy(long pOnComplete, long pResult_) {
			pCallback = pOnComplete;
			pResult = pResult_;
		}

		@Override
		public void onComplete(CancelableAPIStatus status, Error error) {

			executeLoginCallback(pCallback, pResult, status, error);
		}
	}

	/**
	 * Registers an anonymous observer under notificationId and observerKey. cbPtr is captured as
	 * final, so every notification delivered to this observer goes to native code with that same
	 * value.
	 */
	public static void MBBalanceUpdateNotification_AddObserver(
			final long cbPtr, long notificationId, String observerKey) {
		NotificationCenter.__private.addRalnevanObserver(notificationId,
				observerKey,
				new NotificationCenter.__private.IRalnevanNotificationObserverCallback() {

					@Override
					public void onRalnevanNotification(long notificationId,
							Object extraData) {
						// Passes the captured value, the id from the notification and its extra
						// data object unchanged.
						MBBalanceUpdateNotification_Post(cbPtr, notificationId,
								extraData);
					}

				});
	}

	/**
	 * Removal takes only the notification id, with no observer key.
	 */
	public static void MBBalanceUpdateNotification_RemoveObserver(
			long notificationId) {
		NotificationCenter.__private.removeRalnevanObserver(notificationId);
	}

	/**
	 * Receives each posted balance notification together with the value captured when the observer
	 * was added.
	 */
	public static native void MBBalanceUpdateNotification_Post(long pCallback,
			long notificationId, Object notificatioinData);

	/**
	 * Native counterparts of the proxies above. Each parameter list mirrors one proxy's onComplete
	 * after the two leading longs, so changing either side requires the same change on the other.
	 */
	public static native void purchaseASCItemCallback(long pCallback,
			long pResult, CancelableAPIStatus status, Error error);

	public static native void getSocialAccountCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error,
			List<String> enabledIdentityProviders,
			List<String> validTokenProviders);

	public static native void getFacebookIdCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error, String fbUserId,
			String accessToken);

	public static native void checkFacebookStatusCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error,
			String facebookConnectStatus, String facebookGraphEndPoint,
			String attributedFacebookId);

	public static native void syncSocialAccountWithParamsCallback(
			long pCallback, long pResult, SimpleAPIStatus status, Error error,
			List<String> enabledIdentityProviders,
			List<String> validTokenProviders);

	public static native void showPromotionsCallback(long pCallback,
			long pResult, DismissableAPIStatus status, Error error);

	public static native void getCurrentBalanceDetailsCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error,
			int inGamePaymentBalance, String SKU, String virtualItemName,
			String virtualItemImage);

	public static native void getCurrentBalanceCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error,
			String virtualCurrencyName, String virtualCurrencyImageUrl,
			int virtualCurrencyAmount);

	public static native void showBalanceButtonCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error);

	public static native void executeLogoutCallback(long pCallback,
			long pResult, SimpleAPIStatus status, Error error);

	public static native void executeLoginWithParamsCallback(long pCallback,
			long pResult, CancelableAPIStatus status, Error error);

	public static native void executeLoginCallback(long pCallback, long pResult,
			CancelableAPIStatus status, Error error);

}
