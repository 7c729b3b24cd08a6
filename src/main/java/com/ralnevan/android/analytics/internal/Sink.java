package com.ralnevan.android.analytics.internal;

/**
 * A sink - something that opens and closes.
 */
public interface Sink
{

    public void close() throws Exception;

    /**
     * BatchSender stops rescheduling its timer once its wrapped sender returns false here.
     */
    public boolean isOpen();
}
