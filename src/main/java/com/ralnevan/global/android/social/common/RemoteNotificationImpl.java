/*
 * Builds JSON requests for remote notifications, sends them through a social-type client and turns
 * each reply or failure into a SimpleAPIStatus callback. Each public method prepares a body, then
 * hands method, path and a JsonResponseHandler to execute. execute appends the path to the
 * remote-notification base URL built from the app config's server environment and the app key.
 * Replies are read from their "entry" object. The static initializer registers one instance with
 * RemoteNotification when this class is initialized.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonStringEntity;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote notifications through the social API: send to a user (POST remote_notification/@app/{userId}, body
 * {"payload": ...}), and the current user's setting with the device's push registration id
 * (PUT / GET remote_notification/@me/@self/@app).
 */
public class RemoteNotificationImpl extends SocialBase implements RemoteNotificationService {
	private static final String logTag = RemoteNotificationImpl.class.getSimpleName();

	static {
		RemoteNotification.setImplementation(new RemoteNotificationImpl());
	}

	@Override
	public final void send(User user, RemoteNotificationPayload payload, final RemoteNotification.ISendCallback callback) {
		// Rejects a missing user, a null or empty user id, or a null payload before any request:
		// the callback gets the invalid-argument error at once, on the caller's thread, and
		// nothing is sent.
		if (user == null || user.getId() == null || user.getId().length() == 0 || payload == null) {
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
			Logger.error(logTag, error.getDescription(), error);
			callback.onComplete(SimpleAPIStatus.error, error, null);
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("payload", payload.toJson());
		} catch (JSONException e) {
			// A failure to build the body is thrown to the caller as an unchecked exception rather
			// than reported through the callback.
			throw new RuntimeException(e);
		}
		// For user id "42" the path is "/@app/42", which execute appends to the
		// remote-notification base URL.
		execute("POST", "/@app/" + user.getId(), body, new JsonResponseHandler() {
			@Override
			public void onUnexpectedObject(JSONObject response) {
				Logger.debug(logTag, "send response from server:" + response);
				try {
					// The response object is built from the reply's "entry"; if that key is
					// missing or not an object, getJSONObject throws and the callback gets
					// SERVER_UNEXPECTED_RESPONSE instead.
					callback.onComplete(SimpleAPIStatus.success, null, RemoteNotificationResponse.fromJSON(response.getJSONObject("entry")));
				} catch (JSONException ex) {
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, ex), null);
				}
			}

			@Override
			public void onError(Error error, JSONObject response) {
				Logger.error(logTag, "send request failure", error);
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

	@Override
	public final void setRemoteNotificationsEnabled(boolean enabled, final RemoteNotification.ISetRemoteNotificationsEnabledCallback callback) {
		JSONObject body = new JSONObject();
		try {
			body.put("enabled", enabled);
			// The device token is the push registration id stored for the application context,
			// read at call time.
			body.put("deviceToken", C2DMBaseReceiver.__private.getStoredRegistrationId(RalnevanImpl.getInstance().getApplicationContext()));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		execute("PUT", "/@me/@self/@app", body, new JsonResponseHandler() {
			@Override
			public void onUnexpectedObject(JSONObject response) {
				Logger.debug(logTag, "setRemoteNotificationsEnabled response from server:" + response);
				// Success ignores the reply's content.
				callback.onComplete(SimpleAPIStatus.success, null);
			}

			@Override
			public void onError(Error error, JSONObject response) {
				Logger.error(logTag, "setRemoteNotificationsEnabled request failure", error);
				callback.onComplete(SimpleAPIStatus.error, error);
			}
		});
	}

	@Override
	public final void getRemoteNotificationsEnabled(final RemoteNotification.IGetRemoteNotificationsEnabledCallback callback) {
		execute("GET", "/@me/@self/@app", null, new JsonResponseHandler() {
			@Override
			public void onUnexpectedObject(JSONObject response) {
				Logger.debug(logTag, "getRemoteNotificationsEnabled response from server:" + response);
				try {
					callback.onComplete(SimpleAPIStatus.success, null, response.getJSONObject("entry").getBoolean("enabled"));
				} catch (JSONException ex) {
					// On failure the flag is passed as false, so callers must check the status
					// before trusting it.
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, ex), false);
				}
			}

			@Override
			public void onError(Error error, JSONObject response) {
				Logger.error(logTag, "getRemoteNotificationsEnabled request failure", error);
				callback.onComplete(SimpleAPIStatus.error, error, false);
			}
		});
	}

	private static void execute(String method, String path, JSONObject body, JsonResponseHandler handler) {
		// A fresh request and client are made per call; the request's path stays unset, so
		// BackgroundHttpClient sends to the base URL set below as it is.
		HttpRequest request = new HttpRequest();
		request.setMethod(method);
		try {
			// GET passes a null body, which leaves the request without an entity.
			if (body != null) {
				request.setBody(new JsonStringEntity(body.toString()));
			}
			// Type 1 asks the factory for a social client, which signs the request with an OAuth 1
			// header.
			RalnevanHttpClient broker = RalnevanImpl.getInstance().newClientFactory().createClient(1);
			broker.setUrl(UrlBuilder.remoteNotificationUrl(RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					RalnevanImpl.getInstance().getAppKey()) + path);
			broker.execute(request, handler);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unsupported encoding exception");
		} catch (InvalidCredentialsConfigurationException e) {
			// A factory that refuses to make the client is reported through the same handler with
			// the not-initialized error and a null reply, synchronously, before execute returns.
			handler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
		}
	}
}
