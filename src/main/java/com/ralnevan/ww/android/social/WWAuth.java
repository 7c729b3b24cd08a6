/*
 * Authorizes an OAuth request token by posting it with authorize=1 to the app's authorize URL and
 * passing the resulting oauth_verifier to the callback. Every outcome after argument checking,
 * including failure to create the client, is delivered through the callback rather than thrown.
 * Both a refused reply and a failed request whose body carries error 401 map to UNAUTHORIZED.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.RequestFactory;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class WWAuth {
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String tag = WWAuth.class.getSimpleName();

    /**
     * Only a null token is rejected up front; an empty token is still sent.
     */
    public static void authorizeToken(String token, RequestFactory requestFactory, String host, String appId, final Auth.IAuthorizeTokenCallback callback) throws InvalidParameterException {
        if (token == null) {
            throw new InvalidParameterException();
        }
        HttpRequest request = new HttpRequest();
        request.addQueryParam("authorize", "1");
        request.addQueryParam("oauth_token", token);
        request.setMethod("POST");

        try {
            RalnevanHttpClient broker = requestFactory.createClient(1);
            broker.setUrl(UrlBuilder.authorizeUrl(host, appId));

            broker.execute(request, new JsonResponseHandler() {
                @Override
                public void onUnexpectedObject(JSONObject response) {
                    Logger.verbose(tag, "authorizeToken response from server:" + response);
                    try {
                        // A successful reply must hold "success": true and an "oauth_verifier"
                        // string.
                        if (response.getBoolean("success")) {
                            String oauthVerifier = response.getString("oauth_verifier");
                            callback.onComplete(SimpleAPIStatus.success, null, oauthVerifier);
                        } else {
                            // A refused reply must carry both "error" and "error_msg"; if either
                            // is missing, the JSONException below turns it into
                            // SERVER_UNEXPECTED_RESPONSE.
                            int errorCode = response.getInt("error");
                            String errorMsg = response.getString("error_msg");
                            // 401 is mapped to a generic UNAUTHORIZED error; any other code, for
                            // example 500 with its message, becomes a ServerError that carries
                            // both values.
                            if(errorCode == 401) {
                                callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.UNAUTHORIZED), null);
                            } else {
                                callback.onComplete(SimpleAPIStatus.error, new ServerError(errorCode, errorMsg), null);
                            }
                        }
                    } catch (JSONException ex) {
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, ex), null);
                    }
                }
                
                @Override
                public void onError(Error error, JSONObject response)
                {
                    Logger.error(tag, "authorizeToken request failure", error);
                    try {
                        // The body of a failed request is checked for error 401 so that it reports
                        // the same UNAUTHORIZED error as a refused reply.
                        if (response.getInt("error") == 401) {
                             callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.UNAUTHORIZED), null);
                        } else {
                            callback.onComplete(SimpleAPIStatus.error, error, null);
                        }
                    } catch (JSONException ex) {
                        // A body without an integer "error" falls back to the transport error
                        // unchanged.
                        callback.onComplete(SimpleAPIStatus.error, error, null);
                    }
                }
            });
        } catch (InvalidCredentialsConfigurationException e) {
            // Unlike the app-data calls, a client-creation failure here is reported through the
            // callback as RALNEVAN_NOT_INITIALIZED instead of being thrown.
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
        }
    }
}
