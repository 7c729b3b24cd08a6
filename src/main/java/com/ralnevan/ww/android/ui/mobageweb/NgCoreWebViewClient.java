package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NgCoreWebViewClient extends WebViewClient {
	private static final String logTag = NgCoreWebViewClient.class.getSimpleName();

	private Activity activity;
	private RalnevanWebDialog webDialog;
	/**
	 * Assigned only here and in the getCapabilities branch, so once set it stays true for the life
	 * of this client.
	 */
	private boolean capabilitiesRequested = false;

	public NgCoreWebViewClient(Activity activity, final RalnevanWebDialog webDialog) {
		this.activity = activity;
		this.webDialog = webDialog;
	}

	@Override
	public synchronized boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean result = true;

		// The query string may carry credentials, so it is left out of the log
		Logger.debug(logTag, "url: " + url.split("\\?")[0]);

		Uri uri = Uri.parse(url);

		String scheme = uri.getScheme();

		Logger.debug(logTag, "scheme: " + scheme);

		// When ngcore:// request is sent from javascript the following operation will perform
		if (NgCoreActions.OMM_NG_CORE.equals(scheme)) {
			String method = uri.getHost();
			String id = null;
			Logger.debug(logTag, "method: " + method);

			String[] uriParts = uri.getPath().split("/");
			if (uriParts.length >=2) {
				id = uriParts[1];
			}

			Logger.debug(logTag, "method: " + method);
			Logger.debug(logTag, "id: " + id);

			HashMap<String, String> parameterMap = new HashMap<String, String>();

			// The still-encoded query is split on "&" and then on "=" before decoding, so an
			// encoded %26 or %3D inside a value cannot break the split. For "x=1=2&y" the map gets
			// x="1=2" (the loop rejoins the extra pieces) and y="". A repeated key keeps its last
			// value.
			String queryString = uri.getEncodedQuery();
			if (queryString != null && !"".equals(queryString)) {
				String[] parameters = queryString.split("&");

				for (int i = 0; i < parameters.length; i++) {
					String[] keyValue = parameters[i].split("=", -1);
					String key = keyValue[0];

					String value = "";
					for (int j = 1; j <keyValue.length; j++) {
						if (j!=1) value += "=";
						value += keyValue[j];
					}

					Logger.debug(logTag, key + " : ***");

					try {
						parameterMap.put(
								URLDecoder.decode(key, "UTF-8"),
								URLDecoder.decode(value, "UTF-8")
								);
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						// A malformed escape such as "%zz" makes URLDecoder throw. In that case
						// the remaining parameters are skipped and the method becomes
						// closeWebView, so the dialog closes and reports error "20003" instead of
						// running the requested call.
						parameterMap.put(NgCoreActions.ERROR, "20003");
						parameterMap.put(NgCoreActions.STATUS, "error");

						method = NgCoreActions.CLOSE_WEB_VIEW;

						break;
					}
				}
			}

			final String finalId = id;
			NgCoreActions.ResultCallback resultCallback = new NgCoreActions.ResultCallback() {
				@Override
				public final void respond(String statusCode, JSONObject result) {
					// The id and status are placed inside double quotes, and the result's JSON
					// text is placed directly into the script as an object literal; a null id
					// becomes the string "null".
					String callbackURL = "javascript:respondToWeb(\"" + finalId + "\", \"" + statusCode + "\", " + result.toString() + ");";

					// The result may hold credentials, so only the id and status are logged
					Logger.debug(logTag, "respondToWeb: id " + finalId + ", status " + statusCode);

					webView.loadUrl(callbackURL);
				}

				@Override
				public final void fail(Exception e) {
					JSONObject json = new JSONObject();
					try {
						json.put("error", String.valueOf(e.getMessage()));
					} catch (JSONException e1) {
						Logger.error(logTag, "Failed to create result data for 'JSON format error'");
					}

					respond("500", json);
				}
			};

			try {
				if (NgCoreActions.CLOSE_WEB_VIEW.equals(method)) {
					// closeWebView sends nothing back to the page: the parameters go to
					// RalnevanWebManager and the dialog closes.
					RalnevanWebManager.handleResponse(parameterMap, false);
					webDialog.closeQuietly();
				} else if (NgCoreActions.GET_CAPABILITIES.equals(method)) {
					capabilitiesRequested = true;
					NgCoreActions.getDeviceInfo(resultCallback);
				} else if (NgCoreActions.LAUNCH_APP.equals(method)) {
					NgCoreActions.launchApp(activity, parameterMap, resultCallback);
				} else if (NgCoreActions.CAN_LAUNCH_APP.equals(method)) {
					NgCoreActions.canLaunchApp(activity, parameterMap, resultCallback);
				} else if (NgCoreActions.SEND_NOTIFICATION.equals(method)) {
					NgCoreActions.handleNotification(parameterMap, resultCallback);
				} else if (NgCoreActions.TAKE_PICTURE.equals(method)) {
					NgCoreActions.takePicture(activity, resultCallback);
				} else if (NgCoreActions.OPEN_IMAGE_PICKER.equals(method)) {
					NgCoreActions.pickImage(activity, resultCallback);
				} else if (NgCoreActions.SAVE_AUTH_CREDENTIAL.equals(method)) {
					NgCoreActions.saveAuthCredential(parameterMap, resultCallback);
				} else if (NgCoreActions.GET_FACEBOOK_USER.equals(method)) {
					FacebookAuthHandler facebookHandler = new FacebookAuthHandler();
					facebookHandler.loginWithFacebook(activity, parameterMap, resultCallback);

				} else if (NgCoreActions.GET_PLAY_GAME_PLAYER.equals(method)) {
					GamesConnectionHelper googlePlayServicesConnectionHelper = new GamesConnectionHelper(activity, resultCallback);
					googlePlayServicesConnectionHelper.connect();

				} else if (NgCoreActions.DISCONNECT_PLAY_GAME.equals(method)) {
					GamesConnectionHelper googlePlayServicesConnectionHelper = new GamesConnectionHelper(activity, resultCallback);
					googlePlayServicesConnectionHelper.disconnect();

				} else if (NgCoreActions.CLOSE_FACEBOOK_SESSION.equals(method)) {
					FacebookAuthHandler.logoutFacebook(resultCallback);
				} else if (NgCoreActions.PURCHASE_COIN.equals(method)) {
					// Amazon Store builds use the Amazon purchasing observer, all others the Google Play helper
					if("amazon".equals(Distribution.resolveDistributionName(activity))) {
						AmazonBillingObserver amazonBillingObserver = new AmazonBillingObserver(activity, parameterMap, resultCallback);
						PurchasingManager.registerObserver(amazonBillingObserver);
						amazonBillingObserver.checkPendingPurchase();
					} else {
						InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper(activity, parameterMap, resultCallback);
						inAppPurchaseHelper.startSetup();
					}
				}
			} catch (JSONException e) {
				resultCallback.fail(e);
			} catch (PackageManager.NameNotFoundException e) {
				resultCallback.fail(e);
			}
			result = true;
		} else {
			result = super.shouldOverrideUrlLoading(webView, url);
		}

		return result;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
	}

	/**
	 * Forwards the back key to the page's onBackKeyDown() only after the page has requested
	 * capabilities; before that, nothing is sent.
	 */
	public final void sendBackKeyDown(WebView webView) {
		if (capabilitiesRequested) {
			String script = "onBackKeyDown()";
			String url = "javascript:" + script;

			Logger.debug(logTag, "url: " + url);
			webView.loadUrl(url);
			Logger.debug(logTag, "onBackKeyDown: close and dismiss webDialog");
		}
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		super.onReceivedError(webView, errorCode, description, failingUrl);

		Logger.info(logTag, "status code: " + errorCode);
		Logger.info(logTag, "error url: " + failingUrl);

		// Errors are handled natively only before the page has requested capabilities; after that,
		// the page is left to deal with them. WebViewClient's ERROR_ constants are negative, so
		// ERROR_HOST_LOOKUP (-2) maps to "10002", and only codes of 100 or more map to "10001".
		if (!capabilitiesRequested) {
			String errorCodeString;

			if (errorCode >= 100) {
				errorCodeString = "10001";
			} else {
				errorCodeString = "10002";
			}

			HashMap<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put(NgCoreActions.ERROR, errorCodeString);
			parameterMap.put(NgCoreActions.STATUS, "error");

			// The error is reported through handleResponse first; then the view is destroyed and
			// the dialog is closed.
			RalnevanWebManager.handleResponse(parameterMap, true);

			webView.destroy();
			webDialog.closeQuietly();
		}
	}
}
