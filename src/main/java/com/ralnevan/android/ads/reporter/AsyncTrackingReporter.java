/*
 * Sends each tracking request as an HTTP GET on its own new thread and collects the outcome into a
 * map. The map holds the status, body or error message, success flag and URL. It is published
 * first to this Observable's observers and then to an optional callback, both on the worker
 * thread. Subclasses supply tag(), which goes into the map under "name".
 */
package com.ralnevan.android.ads.reporter;

import java.util.HashMap;
import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Reporter that sends its tracking requests on a background thread.
 */
public abstract class AsyncTrackingReporter extends Observable implements IAdvertiser {

    /**
     * Runs on the worker thread after observers have been notified, and receives the same map they
     * saw.
     */
    public static interface ISendTrackingCallback {
        void onComplete(boolean success, HashMap<String, Object> data);
    }

    public AsyncTrackingReporter() {
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set.
     */
    private void reportToObserver(HashMap<String, Object> observerResults) {
        observerResults.put("name", tag());
        setChanged();
        notifyObservers(observerResults);
    }

    public void sendTracking(final String uri) {
        this.sendTracking(uri, null);
    }

    /**
     * Returns at once; every call starts a separate thread with no queue or limit.
     */
    public void sendTracking(final String uri, final ISendTrackingCallback callback) {
        (new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> observerResults = new HashMap<String, Object>();
                boolean success = false;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(uri);
                    HttpResponse response = httpClient.execute(httpGet);
                    // The status is stored before the body is read, so the map still holds it if
                    // reading the body throws.
                    Integer statusCode = response.getStatusLine().getStatusCode();
                    observerResults.put("status", statusCode);

                    // consume the Entity so that the TCP connection can be
                    // reused instead of being terminated.
                    String statusResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                    observerResults.put("body", statusResponse);

                    // Only 2xx codes count as success; for example 404 or 302 leaves success false
                    // while "status" still records the code.
                    if ((statusCode >= 200) && (statusCode < 300)) {
                        success = true;
                    }
                } catch (Exception e) {
                    // Catches any exception from building, sending or reading the request; the
                    // message stored under "error" may be null.
                    success = false;
                    observerResults.put("error", e.getMessage());
                } finally {
                    // The finally block means observers and the callback each run once per call
                    // whatever the outcome, and "success" and "url" are always present.
                    observerResults.put("success", success);
                    observerResults.put("url", uri);
                    reportToObserver(observerResults);
                    if (callback != null) {
                        callback.onComplete(success, observerResults);
                    }
                }
            }
        }).start();
    }

    /*
     * Provide the tag reported to observers under the "name" key.
     */
    protected abstract String tag();

}
