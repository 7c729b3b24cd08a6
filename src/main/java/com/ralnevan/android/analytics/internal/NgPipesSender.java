/*
 * Posts event batches as HTTP POST requests to a fixed bulk-record path on the configured host.
 * The requests go through a background HTTP client that runs on a single-thread executor owned by
 * this sender. That executor's shutdown state serves as the open/closed flag: close shuts it down,
 * isOpen reports it, and send drops content once it is shut down. Outcomes reach callers only
 * through the listener passed to send.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.BackgroundHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpResponseListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpHost;
import org.apache.http.entity.StringEntity;

public final class NgPipesSender implements RequestSender
{

    /**
     * Http Client used for sending requests to Analytics backend.
     */
    private BackgroundHttpClient httpClient;
    /**
     * ThreadPool used for http client
     */
    private ExecutorService executor;
    /*
     * The remote host to which it should be sent.
     */
    private HttpHost host;

    private Context context;


    /**
     * Creates an NgPipesSender that will let you send requests for an event-session.
     */
    NgPipesSender(HttpHost ngpipesHost, Context context)
    {
        this.httpClient = new BackgroundHttpClient();
        // With a single worker, requests run one at a time in the order they were submitted. The
        // cast below relies on this pool being a ThreadPoolExecutor.
        this.executor = Executors.newFixedThreadPool(1);
        this.httpClient.setExecutor((ThreadPoolExecutor) executor);
        this.host = ngpipesHost;
        // The base URI comes from the host, so the path set in send is relative to it.
        this.httpClient.setBaseUri(this.host.toURI());
        this.context = context;
    }

    @Override
    public void send(String content, HttpResponseListener listener) throws Exception
    {
        // Takes the same lock as close. A dropped message is only logged, and the listener gets no
        // callback for it.
        synchronized (this)
        {
            if (executor.isShutdown())
            {
                Logger.info("NGPipesSender", "Closed. Dropping message:" + content);
                return;
            }
        }
        // The body is encoded as UTF-8 and is sent unchanged, with no framing added here.
        StringEntity entity = new StringEntity(content, "utf-8");
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setBody(entity);
        request.setPath("/pipes/r.2/bulk_record_stats");
        request.setHeader("X-Ngpipes-Api", "1.0");
        request.setHeader("If-None-Match", "0");

        httpClient.execute(request, listener);

    }

    @Override
    public void close() throws Exception
    {
        synchronized (this)
        {
            // Shutdown lets requests that were already submitted finish but refuses new ones; from
            // this point isOpen returns false and send drops messages.
            executor.shutdown();
        }
    }

    @Override
    public synchronized boolean isOpen()
    {
        return (!executor.isShutdown());
    }
}
