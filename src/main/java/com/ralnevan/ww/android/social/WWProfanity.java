/*
 * Asks the server whether a piece of text is acceptable by sending it as the data query parameter
 * of a GET to the app's ngword URL and passing back the reply's boolean "valid" field. Only null
 * or empty text is thrown as InvalidParameterException. Every later failure, including failure to
 * create the client, reaches the callback as an error status with false, so callers must check the
 * status before trusting the boolean.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Profanity;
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
public class WWProfanity
{    
    /**
     * The text travels in the query string, not in a request body.
     */
    public static void checkProfanity(String text, RequestFactory requestFactory, String host, String appId, final Profanity.ICheckProfanityCallback callback) throws InvalidParameterException
    {
        if(text == null || text.length() == 0)
        {
            throw new InvalidParameterException();
        }
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.addQueryParam("data", text);

        try
        {
            RalnevanHttpClient broker = requestFactory.createClient(1);
            broker.setUrl(UrlBuilder.ngwordUrl(host, appId));
            broker.execute(request, new JsonResponseHandler() 
            {
                
                @Override
                public void onError(Error error, JSONObject response)
                {
                    Logger.error("RalnevanJsonHttpResponseHandler", "checkProfanity request failure", error);
                    // false here only fills the result slot and says nothing about the text
                    // itself.
                    callback.onComplete(SimpleAPIStatus.error, error, false);
                    
                }
                
                @Override
                public void onUnexpectedObject(JSONObject response)
                {
                    Logger.debug("RalnevanJsonHttpResponseHandler", "checkProfanity response from server:" + response);
                    try
                    {
                        // The reply must hold a boolean "valid"; a missing or non-boolean value is
                        // reported as SERVER_UNEXPECTED_RESPONSE.
                        boolean valid = response.getBoolean("valid");
                        callback.onComplete(SimpleAPIStatus.success, null, valid);
                    } 
                    catch (JSONException ex)
                    {
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, ex), false);
                    }
                }
            });
        } catch (InvalidCredentialsConfigurationException e)
        {
            // Client-creation failure is reported through the callback rather than thrown,
            // matching the auth call.
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), false);
        }
        
        
    }
}
