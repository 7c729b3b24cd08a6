package com.ralnevan.android.analytics.internal;

import com.ralnevan.ww.android.network.HttpResponseListener;

/**
 * Something that sends requests.
 */
public interface RequestSender extends Sink
{
    /**
     * Sends a request.
     */
    public void send(String content, HttpResponseListener listener) throws Exception;
}
