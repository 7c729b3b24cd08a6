/*
 * Static entry point that forwards every call, unchanged, to one ServiceApi implementation;
 * results come back through the callback interfaces declared here. The implementation is looked up
 * by loading a class of a fixed name in the static initializer. setImplementation is
 * package-private, so only code in this package can install it. Every forwarding method
 * dereferences impl, so setImplementation must have run before any call.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class Service {
	/**
	 * Shared by all callers; each setImplementation call replaces it, the last one winning.
	 */
	private static ServiceApi impl;

	// Attempt to attach and bind to the api implementation
	static {
		// Class.forName initializes the named class, running its static initializers; a missing
		// class is only logged, leaving impl as it was.
		try {
			Class.forName("com.ralnevan.global.android.social.common.ServiceImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("Service", "Not implemented", e);
		}
	}

	static void setImplementation(ServiceApi impl) {
		Service.impl = impl;
	}

	/**
	 * Screen corner passed to showMessage.
	 */
	@PublicAPI
	public enum Gravity {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/**
	 * Login and purchase callbacks use CancelableAPIStatus, so the user backing out can be
	 * reported as cancel rather than error.
	 */
	@PublicAPI
	public interface IExecuteLoginCallback {
		public void onComplete(CancelableAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IExecuteLoginWithParamsCallback {
		public void onComplete(CancelableAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IPurchaseASCItemCallback {
		public void onComplete(CancelableAPIStatus status, Error error);
	}

	/**
	 * Callbacks from here on use SimpleAPIStatus, except the promotions one, which uses
	 * DismissableAPIStatus.
	 */
	@PublicAPI
	public interface IExecuteLogoutCallback {
		public void onComplete(SimpleAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IShowBalanceButtonCallback {
		public void onComplete(SimpleAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IShowPromotionsCallback {
		public void onComplete(DismissableAPIStatus status, Error error);
	}

	@PublicAPI
	public interface IGetBalanceButtonCallback {
		public void onComplete(SimpleAPIStatus status, Error error, BalanceButton button);
	}

	@PublicAPI
	public interface IGetASCItemsCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<ItemData> items);
	}

	@PublicAPI
	public interface IGetCurrentBalanceCallback {
		public void onComplete(SimpleAPIStatus status, Error error, String currencyName, String currencyValue, int balance);
	}

	@PublicAPI
	public interface IGetCurrentBalanceDetailsCallback {
		public void onComplete(SimpleAPIStatus status, Error error, int balance, String imageUrl, String linkUrl, String currencyName);
	}

	@PublicAPI
	public interface IGetFacebookIdCallback {
		public void onComplete(SimpleAPIStatus status, Error error, String userId, String facebookId);
	}

	@PublicAPI
	public interface ICheckFacebookStatusCallback {
		public void onComplete(SimpleAPIStatus status, Error error, String userId, String facebookId, String facebookAccessToken);
	}

	/**
	 * Keys and values come back as two separate lists rather than a map.
	 */
	@PublicAPI
	public interface ISyncSocialAccountWithParamsCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
	}

	@PublicAPI
	public interface IGetSocialAccountCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
	}

	@PublicAPI
	public interface IGiftASCCallback {
		public void onComplete(SimpleAPIStatus status, Error error, int amount);
	}

	/**
	 * Each method below passes its arguments through unchanged, so null checks and threading are
	 * left to the implementation.
	 */
	public static void start(Activity activity) {
		impl.start(activity);
	}

	public static void resume(Activity activity) {
		impl.resume(activity);
	}

	public static void openDashboard(Activity activity) {
		impl.openDashboard(activity);
	}

	/**
	 * Same call as openDashboard; no separate community UI method is forwarded.
	 */
	public static void showCommunityUI(Activity activity) {
		impl.openDashboard(activity);
	}

	public static void openBankDialog(Activity activity) {
		impl.openBankDialog(activity);
	}

	public static void showBalanceButton(Activity activity, int x, int y, int width, int height, IShowBalanceButtonCallback callback) {
		impl.showBalanceButton(activity, x, y, width, height, callback);
	}

	public static void purchaseAscItem(Activity activity, ItemData item, IPurchaseASCItemCallback callback) {
		impl.purchaseAscItem(activity, item, callback);
	}

	public static void checkFacebookStatus(Activity activity, ICheckFacebookStatusCallback callback) {
		impl.checkFacebookStatus(activity, callback);
	}

	public static void showUserProfile(Activity activity, User user) {
		impl.showUserProfile(activity, user);
	}

	public static void showMessage(Activity activity, Gravity gravity, String message) {
		impl.showMessage(activity, gravity, message);
	}

	public static void executeLogin(Activity activity, IExecuteLoginCallback callback) {
		impl.executeLogin(activity, callback);
	}

	public static void executeLogout(Activity activity, IExecuteLogoutCallback callback) {
		impl.executeLogout(activity, callback);
	}

	public static void openUrl(Activity activity, String url) {
		impl.openUrl(activity, url);
	}

	/**
	 * Names and values travel as two separate lists, passed through as given; how they are paired
	 * is left to the implementation.
	 */
	public static void executeLoginWithParams(Activity activity, List<String> paramNames, List<String> paramValues, IExecuteLoginWithParamsCallback callback) {
		impl.executeLoginWithParams(activity, paramNames, paramValues, callback);
	}

	public static void showPromotions(Activity activity, List<String> paramNames, List<String> paramValues, IShowPromotionsCallback callback) {
		impl.showPromotions(activity, paramNames, paramValues, callback);
	}

	public static void syncSocialAccountWithParams(Activity activity, List<String> paramNames, List<String> paramValues, ISyncSocialAccountWithParamsCallback callback) {
		impl.syncSocialAccountWithParams(activity, paramNames, paramValues, callback);
	}

	public static void getAscItems(IGetASCItemsCallback callback) {
		impl.getAscItems(callback);
	}

	public static void getCurrentBalance(IGetCurrentBalanceCallback callback) {
		impl.getCurrentBalance(callback);
	}

	public static void getCurrentBalanceDetails(int balanceImageMaxSize, IGetCurrentBalanceDetailsCallback callback) {
		impl.getCurrentBalanceDetails(balanceImageMaxSize, callback);
	}

	public static void getFacebookId(IGetFacebookIdCallback callback) {
		impl.getFacebookId(callback);
	}

	public static void getSocialAccount(IGetSocialAccountCallback callback) {
		impl.getSocialAccount(callback);
	}

	/**
	 * Takes a bare user id, unlike showUserProfile, which takes a User.
	 */
	public static void giftAsc(String userId, IGiftASCCallback callback) {
		impl.giftAsc(userId, callback);
	}
}
