/*
 * Turns raw HTTP outcomes into one of two callbacks for subclasses: onJsonResponse for a
 * successful JSON object and the abstract onError for everything else. onSuccess parses the body,
 * checks the object for server error markers, and routes arrays and error objects to onError,
 * sending parse failures through onFailure. onFailure dispatches on the exception type and HTTP
 * status to pick an ErrorMap code. Subclasses that expect data must override onJsonResponse,
 * because its default treats any object as unexpected and reports INVALID_DATA.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.util.RequestTarget;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class for dealing with JSON responses from the server.
 **/
public abstract class JsonResponseHandler extends HttpResponseListener
{
    private Object target;
    
    /**
     * Constructor.
     * 
     * @param target
     *            The target of this handler
     */
    public JsonResponseHandler(Object target)
    {
        super();
        this.target = target;
    }

    /**
     * Constructor without a target.
     */
    public JsonResponseHandler()
    {
    }
    
    @Override
    public final void onSuccess(String response, String cookie)
    {
        Logger.debug("RalnevanJsonHttpResponseHandler", "onSuccess");

        try
        {
            // nextValue reads only the first JSON value, so the root may be an object, array,
            // string, number, boolean or JSONObject.NULL; only the first two are handled, and
            // anything else falls to the final else.
            Object rootJson = parseJson(response);
            if (rootJson instanceof JSONObject)
            {
                JSONObject json = (JSONObject) rootJson;

                // isErrorResponse decides from the success, error and Error keys; when it reports
                // an error, the code and message are pulled from whichever error shape is present.
                if (isErrorResponse(json))
                {
                    if (json.has("error"))
                    {
                        // Lowercase form: the numeric code sits in error and the text in
                        // error_msg; a missing error_msg or a non-numeric code throws
                        // JSONException and lands in onFailure.
                        int responseCode = json.getInt("error");
                        String responseBody = json.getString("error_msg");

                        onError(new ServerError(responseCode, responseBody), json);                        
                    }
                    else if (json.has("Error"))
                    {
                        // Capitalised form nests Code and Message in an Error object, with the
                        // code held as a string that is parsed to an int.
                        JSONObject errorObj = json.getJSONObject("Error");                        
                        
                        int responseCode = Integer.parseInt(errorObj.getString("Code"));
                        String responseBody = errorObj.getString("Message");
                        onError(new ServerError(responseCode, responseBody), json);
                    }
                    else
                    {
                        // Reached when success is false but neither error key exists; code 0 is
                        // used and the whole object serialised to text becomes the message.
                        onError(new ServerError(0, json.toString()), json);
                    }
                }
                else
                {
                        // Not an error, so the object and cookie go to the subclass hook.
                        onJsonResponse(json, cookie);
                        
                }
            }
            else if (rootJson instanceof JSONArray)
            {
                JSONArray jsonArray = (JSONArray) rootJson;
                
                Logger.error("RalnevanJsonHttpResponseHandler", "onSuccess - got unexpected array.");
                
                try
                {
                    // The array is wrapped under the array key so onError still receives a
                    // JSONObject; the nested catch keeps a put failure from escaping as a parse
                    // failure.
                    JSONObject obj = new JSONObject().put("array", jsonArray);
                    onError(new Error(ErrorMap.INVALID_DATA, new RuntimeException("Unexpectedly received an object response")), obj);
                }
                catch (JSONException e)
                {
                    onError(new Error(ErrorMap.INVALID_DATA, new RuntimeException("Unexpectedly received an object response")),
                            new JSONObject());                    
                }
            }
            else
            {
                // Primitive roots are turned into a JSONException so they share the parse-failure
                // path below.
                throw new JSONException("not a JSON object: " + response);
            }
        }
        catch (JSONException exception)
        {
            Logger.error("RalnevanJsonHttpResponseHandler", "fail to parse the response to JSON Object from the server response: " + response);
            // The JSONException matches neither HTTP catch branch in onFailure, so the subclass
            // sees UNKNOWN_ERROR.
            onFailure(exception, response);
        }
    }
    
    /**
     * Default reaction to an object the handler has no use for: log it and report INVALID_DATA
     * with the object attached.
     */
    public void onUnexpectedObject(JSONObject json)
    {
        Logger.error("RalnevanJsonHttpResponseHandler", "onSuccess - got unexpected object.");
        onError(new Error(ErrorMap.INVALID_DATA, new RuntimeException("Unexpectedly received an object response")), json);  
    }
    
    /**
     * Subclasses override this to consume successful objects; without an override every successful
     * object is reported as an error.
     */
    public void onJsonResponse(JSONObject json, String cookie)
    {
        onUnexpectedObject(json);
    }
    
    @Override
    public void onFailure(Throwable throwable, String responseBody)
    {
        Logger.info("RalnevanJsonHttpResponseHandler", "onFailure called with responseBody: " + responseBody, throwable);
        
        try
        {
            // Rethrowing lets the typed catch clauses below select the branch, with Throwable last
            // as the fallback.
            throw throwable;
        }
        catch (final HttpResponseException exception)
        {
        	// Four status codes map to fixed ErrorMap values with an empty object; only 401 keeps
        	// the exception as the cause.
        	if ( exception.getStatusCode() == 400 )
        	{
        		onError(new Error(ErrorMap.BAD_REQUEST), new JSONObject());
        	}
        	else if ( exception.getStatusCode() == 401 )
        	{
        		onError(new Error(ErrorMap.UNAUTHORIZED, exception), new JSONObject());
        	}
        	else if ( exception.getStatusCode() == 403 )
        	{
        		onError(new Error(ErrorMap.PERMISSION_DENIED), new JSONObject());
        	}
        	else if ( exception.getStatusCode() == 404 )
        	{
        		onError(new Error(ErrorMap.RECORD_NOT_FOUND), new JSONObject());
        	}
        	else if ( responseBody != null )
        	{
    			// For any other status with a body, the body is parsed so that a JSON object error
    			// payload reaches onError under SERVER_ERROR; a non-object or unparseable body
    			// yields an empty object instead.
    			try {
    				Object rootJson = parseJson(responseBody);
    				if (rootJson instanceof JSONObject)
    				{
    					JSONObject error = (JSONObject) rootJson;
    					onError(new Error(ErrorMap.SERVER_ERROR), error);
    				}
    				else
    				{
    					onError(new Error(ErrorMap.SERVER_ERROR), new JSONObject());
    				}
    			} catch (JSONException e) {
    				Logger.error("RalnevanJsonHttpResponseHandler", "fail to parse the response to JSON Object from the server response: " + responseBody);
            		onError(new Error(ErrorMap.SERVER_ERROR, e), new JSONObject());
    			}
        	}
        	else
        	{
        		// Other status codes with a null body are reported as NETWORK_UNAVAILABLE.
        		onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable), new JSONObject());        	
        	}            
        }
        catch (final ConnectTimeoutException exception)
        {
            onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, exception), new JSONObject());
        }
        catch(Throwable t)
        {
            // Every other throwable ends up here, including the JSONException passed in from
            // onSuccess.
            onError(new Error(ErrorMap.UNKNOWN_ERROR, t), new JSONObject());
        }
    }
    
    /**
     * Single sink for all failures; on the paths in this class json is never null, but it may be
     * empty.
     */
    public abstract void onError(Error e, JSONObject json);
        
    @Override
    public final void release()
    {
        if (target instanceof RequestTarget)
        {
            Object releasedTarget = target;
        }
    }

    /**
     * Example: {"success":false} and {"error":5} are errors, while {"error":0} and
     * {"success":true,"error":1} are not, because success is checked first. A non-boolean success
     * value throws, is swallowed, and counts as not an error.
     */
    private static boolean isErrorResponse(JSONObject json)
    {
        try
        {
            if (json.has("success"))
            {
                return !json.getBoolean("success");
            }
            else if (json.has("error"))
            {
                return json.optBoolean("error", json.optInt("error") != 0);
            }
            else if (json.has("Error"))
            {
                return true;
            }
        }
        catch (JSONException e)
        {
            /* Ignore */
        }
        return false;
    }
    
    private static Object parseJson(String data) throws JSONException
    {
        JSONTokener tokener = new JSONTokener(data);

        return tokener.nextValue();
    }
}
