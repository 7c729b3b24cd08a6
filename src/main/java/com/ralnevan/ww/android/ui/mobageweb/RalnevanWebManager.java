/*
 * Coordinates one web-based UI at a time through static state shared by all callers. show records
 * the activity and callback, posts a visible RalnevanUIVisible notification and opens a
 * RalnevanWebDialog on the UI thread. handleResponse turns the response parameters into a status
 * and an Error, can show an error dialog first, and then calls finish. finish posts the hidden
 * notification, calls the stored callback once and resets the state. While running, activity
 * results are forwarded to a package-level listener.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.notification.RalnevanNotificationImpls.RalnevanUIVisibleImpl;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;

public class RalnevanWebManager {

	private static final String TAG = RalnevanWebManager.class.getSimpleName();

	public interface StatusCallback {
		/**
		 * Called with the result of the web view.
		 *
		 * @param status status type in the web view.
		 * @param error error of the response, if any.
		 * @param extras parameters of the response.
		 */
		public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> extras);
	}

	/**
	 * Set on the UI thread inside show and cleared in finish; the error dialog in handleResponse
	 * needs it to be non-null.
	 */
	private static Activity activity;
	/**
	 * Set inside the UI-thread runnable rather than when show is called; show rejects new requests
	 * while it is true.
	 */
	private static boolean  running              = false;
	/**
	 * True from the start of handleResponse until the end of finish, so a response arriving in
	 * between is ignored.
	 */
	private static boolean  handlingResponse    = false;
	private static StatusCallback callback;

	/**
	 * Show web view based actions.
	 *
	 * @param activity Caller.
	 * @param action Web action name, Action enum value.
	 * @param params  Parameters to the web form.
	 * @param callback Event implementation which will be called on dismiss.
	 */
	public static synchronized void show(final Activity activity, final Action action, final HashMap<String, String> params,
			final StatusCallback callback) {
		// A second show while running reports UI_ACTIVITY_ALREADY_SHOWING with null extras and
		// leaves the current UI and its callback untouched.
		if (running) {
			Logger.debug(TAG, "Already RalnevanWeb instance is running.");

			if (callback != null) {
				Logger.error(TAG, "Arealdy running Ralnevan UI.");
				Error error = new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING);
				callback.onResult(DismissableAPIStatus.error, error, null);
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A finishing activity gets UNKNOWN_ERROR instead, and no shared state
					// changes.
					if (!activity.isFinishing()) {
						RalnevanWebManager.activity = activity;
						RalnevanWebManager.running = true;
						RalnevanUIVisibleImpl uiVisible = (RalnevanUIVisibleImpl) Notification.__private.create("RalnevanUIVisible");
						uiVisible.setVisible(true);
						NotificationCenter.__private.getInstance().postNotification(uiVisible);

						// Replaces any earlier callback; finish calls it once and then clears it.
						RalnevanWebManager.callback = callback;
						new RalnevanWebDialog(activity, action, params).show();
					} else if (callback != null) {
						Error error = new Error(ErrorMap.UNKNOWN_ERROR);
						callback.onResult(DismissableAPIStatus.error, error, null);
					}
				}
			});
		}
	}

	/**
	 * Handle response from web view.
	 *
	 * @param params Parameters of the web view response.
	 */
	public static synchronized void handleResponse(final HashMap<String, String> params, boolean showErrorDialog) {

		if (!handlingResponse) {
			handlingResponse = true;

			// Response status handling.
			String errorCode = null;
			String status;
			Error error = null;
			DismissableAPIStatus callbackStatus = null;
			String errorMessage = null;

			if (params != null) {
				status = params.get("status");
				// A response without a status is an INVALID_URL_RESPONSE error. An unrecognised
				// status string leaves callbackStatus null unless an error code follows.
				if (status == null) {
					callbackStatus = DismissableAPIStatus.error;
					error = new Error(ErrorMap.INVALID_URL_RESPONSE);
				} else {
					if (status.equals("success")) {
						callbackStatus = DismissableAPIStatus.success;
					} else if (status.equals("dismiss")) {
						callbackStatus = DismissableAPIStatus.dismiss;
					} else if (status.equals("error")) {
						callbackStatus = DismissableAPIStatus.error;
					}
				}

				errorCode = params.get("error");
				// The raw code string later picks the dialog message, but only when
				// showErrorDialog is true.
				errorMessage = showErrorDialog ? errorCode : null;
				// Any non-empty error code forces error status, even if the status was success. A
				// non-numeric code makes parseInt throw NumberFormatException.
				if (errorCode != null && !"".equals(errorCode)) {
					int code = Integer.parseInt(errorCode);

					// Check error code.
					ErrorMap[] errors = ErrorMap.values();
					// The loop checks every entry, so if several entries share the code the last
					// one wins; no match falls back to UNKNOWN_ERROR.
					for (int i = 0; i < errors.length; i++) {
						if (errors[i].getCode() == code) {
							error = new Error(errors[i]);
						}
					}
					error = (error == null)? new Error(ErrorMap.UNKNOWN_ERROR): error;
					callbackStatus = DismissableAPIStatus.error;
				}
			} else {
				// No response parameters.
				error = new Error(ErrorMap.UNKNOWN_ERROR);
				callbackStatus = DismissableAPIStatus.error;
			}

			// Without a stored activity or a non-empty message, the dialog is skipped and finish
			// runs at once.
			if (errorMessage != null && errorMessage.length() > 0 && activity != null) {
				final String dialogErrorCode = errorMessage;
				final DismissableAPIStatus dialogStatus = callbackStatus;
				final Error dialogError = error;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Built in error dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(RalnevanWebManager.activity);
						// For error code "5" the message resource is ralnevan_error_5.
						builder.setMessage(RalnevanResource.getResourceId("ralnevan_error_" + dialogErrorCode));
						builder.setTitle("Error");

						// Set event on close.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel and the OK button both finish with the same captured
								// status, error and params, so the callback runs only after the
								// dialog closes.
								finish(dialogStatus, dialogError, params);
							}
						});

						// Set callback for OK button.
						builder.setNeutralButton(RalnevanResource.getResourceId("ralnevan_ok"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish(dialogStatus, dialogError, params);
							}
						});

						// Show error dialog
						builder.show();
					}

				});
			} else {
				finish(callbackStatus, error, params);
			}
		}
	}

	public static synchronized void finish(DismissableAPIStatus callbackStatus, Error error, HashMap<String, String> params) {

		// running and activity are reset first, before the hidden-UI notification is posted and
		// the callback runs.
		running = false;
		RalnevanWebManager.activity = null;
		RalnevanUIVisibleImpl uiVisible = (RalnevanUIVisibleImpl) Notification.__private.create("RalnevanUIVisible");
		uiVisible.setVisible(false);
		NotificationCenter.__private.getInstance().postNotification(uiVisible);

		if (callback != null) {
			callback.onResult(callbackStatus, error, params);
		}
		// Cleared so a later finish does not call the same callback again.
		callback = null;

		// Reset last, so a new response is accepted only after the callback has returned.
		handlingResponse = false;
	}

	/**
	 * Passes an activity result to the registered listener while the web UI
	 * is running.
	 *
	 * @return true if running, false if not.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returns false only when no web UI is running. While running it returns true even if no
		// listener is set, passing the result on when one is.
		boolean isRunning = true;
		if (running) {
			if (resultListener != null) {
				resultListener.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			isRunning = false;
		}

		return isRunning;
	}

	// Listener to catch result of startActivityForResult.
	interface ActivityResultListener {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Not cleared by finish, so it stays registered across runs until replaced.
	 */
	private static ActivityResultListener resultListener;

	/**
	 * Set the listener called by RalnevanWebManager.onActivityResult().
	 */
	static void setResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}

	public static boolean isRunning() {
		return running;
	}

	// All web page actions supported by this SDK.
	public enum Action {
		TEST, PROMOTIONS, LOGIN, LOGOUT, USER_UPGRADE, BANK, DEBIT, PROFILE, COMMUNITY, PURCHASE, CHECK_FACEBOOK, SYNC_SOCIAL_ACCOUNT, CUSTOMER_RELATION;

		/**
		 * Each of the 13 constants has its own string. The trailing "login" is reached only by a
		 * constant not listed here, and a null action throws NullPointerException.
		 */
		static String getValue(Action action) {
			return action.equals(TEST) ? "nativeTest" :
				action.equals(PROMOTIONS) ? "promotions" :
					action.equals(LOGOUT) ? "logout" :
						action.equals(LOGIN) ? "login" :
							action.equals(DEBIT) ? "debit" :
								action.equals(USER_UPGRADE) ? "userUpgrade" :
									action.equals(BANK) ? "bank" :
										action.equals(PROFILE) ? "profile" :
											action.equals(COMMUNITY) ? "community" :
												action.equals(PURCHASE) ? "purchase" :
													action.equals(CHECK_FACEBOOK) ? "checkFacebook" :
														action.equals(SYNC_SOCIAL_ACCOUNT) ? "syncSocialAccount" :
															action.equals(CUSTOMER_RELATION) ? "customerRelation" :
																"login";
		}
	}
}
