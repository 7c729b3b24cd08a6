/*
 * Declares the Service-level operations, most of which take an Activity. Methods that report a
 * result do so through a nested Service callback type. start, stop, resume, destroy,
 * openBankDialog, openDashboard, showUserProfile, showMessage and openUrl take no callback and
 * return nothing.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.data.User;

import java.util.List;

public interface ServiceApi {
	void start(Activity activity);
	void openBankDialog(Activity activity);
	void stop(Activity activity);
	void resume(Activity activity);
	void destroy(Activity activity);
	void openDashboard(Activity activity);
	/**
	 * The balance button is placed by x, y, width and height, whereas getBalanceButton takes only
	 * a size.
	 */
	void showBalanceButton(Activity activity, int x, int y, int width, int height, Service.IShowBalanceButtonCallback callback);

	void getBalanceButton(Activity activity, int width, int height, Service.IGetBalanceButtonCallback callback);
	void purchaseAscItem(Activity activity, ItemData item, Service.IPurchaseASCItemCallback callback);

	void checkFacebookStatus(Activity activity, Service.ICheckFacebookStatusCallback callback);
	void showUserProfile(Activity activity, User user);
	void showMessage(Activity activity, Service.Gravity gravity, String message);
	void executeLogin(Activity activity, Service.IExecuteLoginCallback callback);
	void executeLogout(Activity activity, Service.IExecuteLogoutCallback callback);
	void openUrl(Activity activity, String url);
	/**
	 * The WithParams variants take parallel lists of names and values rather than a map.
	 */
	void executeLoginWithParams(Activity activity, List<String> paramNames, List<String> paramValues,Service.IExecuteLoginWithParamsCallback callback);
	void showPromotions(Activity activity, List<String> paramNames, List<String> paramValues, Service.IShowPromotionsCallback callback);
	void syncSocialAccountWithParams(Activity activity, List<String> paramNames, List<String> paramValues,Service.ISyncSocialAccountWithParamsCallback callback);

	/**
	 * From here down, no method takes an Activity, and each one takes a callback.
	 */
	void getAscItems(Service.IGetASCItemsCallback callback);
	void getCurrentBalance(Service.IGetCurrentBalanceCallback callback);
	void getCurrentBalanceDetails(int balanceImageMaxSize, Service.IGetCurrentBalanceDetailsCallback callback);
	void getFacebookId(Service.IGetFacebookIdCallback callback);
	void getSocialAccount(Service.IGetSocialAccountCallback callback);
	
	void giftAsc(String userId, Service.IGiftASCCallback callback);
}
