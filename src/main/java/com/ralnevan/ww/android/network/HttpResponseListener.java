package com.ralnevan.ww.android.network;

/**
 * Receives the outcome of a request sent by BackgroundHttpClient or RalnevanHttpClient; every callback runs on the
 * main thread. Each method does nothing unless overridden. (No onError(Throwable, String): nothing calls it, and
 * beside JsonResponseHandler's onError(Error, JSONObject) it makes every onError(error, null) ambiguous.)
 */
public class HttpResponseListener
{
    public void onStart()
    {
    }

    public void onSuccess(String response)
    {
    }

    /**
     * @param cookie the response's Set-Cookie value, or null
     */
    public void onSuccess(String response, String cookie)
    {
        // BackgroundHttpClient calls this form. An override that doesn't call through means
        // onSuccess(response) is never called.
        onSuccess(response);
    }

    public void onFailure(Throwable error, String response)
    {
    }

    public void onFinish()
    {
    }

    /**
     * Called last, after onFinish.
     */
    public void release()
    {
    }
}
