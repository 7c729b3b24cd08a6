package com.ralnevan.android.analytics.internal;

/**
 * A composite interface for senders which send JSON messages in batches, and handle
 * errors and retries.
 */
public interface BatchRequestSender extends RequestSender
{
}
