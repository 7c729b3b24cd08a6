/*
 * Base response handler for bank requests that turns HTTP failures into Error objects and retries
 * once after a 401. It keeps the client and request that produced the response. On a 401 it
 * refreshes the session, puts the new OAuth2 token on the same client and sends the same request
 * again. The retry's results are forwarded back into this handler, so subclasses see one
 * onUnexpectedObject or onError whether or not a retry happened.
 */
package com.ralnevan.global.android.http;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BankHttpResponseHandler extends JsonResponseHandler {
    private RalnevanHttpClient client;
    private HttpRequest request;
    /**
     * Guards the retry so each handler instance resends its request at most once.
     */
    private boolean resent;

    public BankHttpResponseHandler(RalnevanHttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void onFailure(Throwable error, String response) {
        // A null body is treated as a network failure and reported as NETWORK_UNAVAILABLE.
        if (response == null) {
            error.printStackTrace();
            onError(new com.ralnevan.global.android.lang.Error(ErrorMap.NETWORK_UNAVAILABLE, error), null);
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // The body must be JSON with an integer error field holding the status. Anything
                // else throws JSONException below.
                int statusCode = json.getInt("error");
                if (statusCode == 401 && !resent) {
                    // Unauthorized: re-establish the session and resend the request (once)
                    resent = true;
                    RalnevanImpl.getInstance().tryReestablishSession(new RalnevanImpl.SessionCallback() {
                        @Override
                        public final void onSuccess(SessionStore sessionStore) {
                            // The refreshed token must be set before resending, or the request
                            // would go out again with the rejected credentials.
                            BankHttpResponseHandler.this.client.setOauth2Token(sessionStore.getOauth2Token());
                            BankHttpResponseHandler.this.client.execute(BankHttpResponseHandler.this.request, new JsonResponseHandler() {
                                @Override
                                public final void onUnexpectedObject(JSONObject json) {
                                    BankHttpResponseHandler.this.onUnexpectedObject(json);
                                }

                                @Override
                                public final void onFailure(Throwable throwable, String response) {
                                    // A second failure routes back through this handler with
                                    // resent already true, so a repeated 401 becomes a ServerError
                                    // instead of another retry.
                                    BankHttpResponseHandler.this.onFailure(throwable, response);
                                }

                                @Override
                                public final void onError(com.ralnevan.global.android.lang.Error error, JSONObject json) {
                                    BankHttpResponseHandler.this.onError(error, json);
                                }
                            });
                        }

                        @Override
                        public final void onFailure() {
                            // If the session cannot be re-established, the request is not resent
                            // and the caller gets NO_AUTH_TOKEN.
                            BankHttpResponseHandler.this.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.NO_AUTH_TOKEN), null);
                        }
                    });
                } else {
                    // Any other status, or a repeated 401, is passed on with the raw body and the
                    // parsed JSON so subclasses can read the server's details.
                    onError(new ServerError(statusCode, response, error), json);
                }
            } catch (JSONException e) {
                Logger.error("BankHttpResponseHandler", e.getLocalizedMessage(), e);
                onError(new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e), null);
            } catch (InvalidCredentialsConfigurationException e2) {
                Logger.error("BankHttpResponseHandler", e2.getLocalizedMessage(), e2);
                // A credentials configuration exception is reported with the same error code as an
                // unparseable body.
                onError(new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e2), null);
            }
        }
    }
}
