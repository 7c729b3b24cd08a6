package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpResponseListener;
import com.ralnevan.ww.android.network.util.Request;
import com.ralnevan.ww.android.network.util.RequestGate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BatchSender accepts json messages delivered one by one, and sends them
 * in bulk. These entries are appended to a buffer, and sent when one of the
 * following conditions occur (whichever occurs first)
 * <p/>
 * . buffer is too large (size)  (>= 32768 characters)
 * . the timer fires (time)
 * . queue is closing. want to make sure nothing gets dropped.
 * <p/>
 * TIME is limited by an exponential back off: the delay starts at 1 second,
 * doubles on every reschedule up to 60 seconds, and is reset after a
 * successful send. Failed batches are persisted so they can be retried.
 */
public final class BatchSender implements BatchRequestSender
{
    /**
     * Used to send a batch once enough data is accumulated
     */
    RequestSender sender;
    /**
     * Used to persist failed requests.
     */
    private RequestGate requestStore;
    /**
     * For testing purposes.
     */
    private HttpResponseListener listener = null;

    /**
     * The Current buffer to keep messages in
     */
    StringBuilder buffer = new StringBuilder();


    /**
     * Whether a batch sent because of the buffer size is still in progress.
     */
    AtomicBoolean sending = new AtomicBoolean(false);


    /**
     * When we should check if we want to send if not yet sending.
     */
    Timer timer = null;
    /* Current timer delay in ms */
    long retryDelayMs = 0;

    /**
     * Externally visible constructor
     *
     * @param sender       The 'actual' sender
     * @param requestStore Persisted messages
     */

    public BatchSender(RequestSender sender, RequestGate requestStore)
    {
        // Starts the first flush timer. retryDelayMs is still 0 here, so nextDelay() yields 1000
        // ms. If the wrapped sender is already closed, no timer is scheduled.
        this.sender = sender;
        this.requestStore = requestStore;
        this.listener = null;
        rescheduleTimer(nextDelay());
    }

    /**
     * Sets timer to null after cancelling, so ensureTimerScheduled() can tell that nothing is
     * pending. Cancelling a Timer also ends its thread.
     */
    final synchronized void cancelTimer()
    {
        if (timer != null)
        {
            Logger.debug("BatchSender", "ensureTimerCanceled: Timer canceled.");
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Schedules only when no timer is pending. Every reschedule goes through nextDelay(), so
     * repeated calls without a successful send stretch the delay: 1, 2, 4 ... 32, then 60 seconds.
     */
    final synchronized void ensureTimerScheduled()
    {
        if (timer == null)
        {
            Logger.debug("BatchSender", "ensureTimerIsScheduled: no timer scheduled - reschedule.");
            rescheduleTimer(nextDelay());
        }
        else
        {
            Logger.debug("BatchSender", "ensureTimerIsScheduled:  timer scheduled - nop.");
        }
    }

    /**
     * Always cancels the current timer first, so at most one Timer thread exists. Callers hold the
     * lock on this, except the constructor. Once the wrapped sender reports closed, no new timer
     * is created.
     */
    private void rescheduleTimer(long delayMs)
    {
        Logger.debug("BatchSender", "#### Enter _rescheduleTimer with a delay of[" + (delayMs / 1000) + "] seconds.");
        cancelTimer();
        if (!sender.isOpen())
        {
            Logger.debug("BatchSender", "_rescheduleTimer: Sender is closing. Don't reschedule anymore.");
            return;
        }
        Logger.debug("BatchSender", "#### Rescheduling with a delay of[" + (delayMs / 1000) + "] seconds.");
        timer = new Timer();

        /**
         * Sends the buffered messages when the timer fires, unless a batch is already being sent.
         */
        final class SendTask extends TimerTask
        {
            private BatchSender owner = null;

            SendTask(BatchSender owner)
            {
                this.owner = owner;
            }

            @Override
            public final void run()
            {
                // Takes the BatchSender lock so the buffer and timer cannot change under a
                // concurrent send() or close().
                synchronized (owner)
                {
                    // The firing timer is dropped first. If the buffer is empty, nothing is
                    // rescheduled until the next send() or send result.
                    owner.cancelTimer();
                    Logger.debug("BatchSender", "#### Sending:" + owner.buffer);
                    if (owner.buffer.length() > 0)
                    {
                        if (!owner.sending.get())
                        {
                            // Timer-driven batches are persisted on failure, but they never set or
                            // clear the sending flag.
                            owner.sendRequests(drainBuffer(), true, new HttpResponseListener()
                            {
                            });
                        }
                        else
                        {
                            // While a size-triggered batch is in flight the buffer is kept, and
                            // the timer retries with the next, longer delay.
                            Logger.info("BatchSender", "#### Can't send events, because we are sending. Try again later.");
                            owner.ensureTimerScheduled();
                        }
                    }
                }
            }
        }

        TimerTask task = new SendTask(this);
        timer.schedule(task, delayMs);
    }

    /**
     * Mutates retryDelayMs, so call it under the lock. Sequence from 0: 1000, 2000, 4000, 8000,
     * 16000, 32000, then 64000 is capped to 60000.
     */
    private long nextDelay()
    {
        if (retryDelayMs == 0)
        {
            retryDelayMs = 1000;
        }
        else
        {
            retryDelayMs *= 2;
            if (retryDelayMs > 60000)
            {
                retryDelayMs = 60000;
            }
        }
        return retryDelayMs;
    }

    @Override
    public synchronized void close() throws Exception
    {
        // Flushes what is left before the wrapped sender is closed; NgPipesSender, for example,
        // drops content once closed.
        if (buffer.length() > 0)
        {
            sendRequests(drainBuffer(), true, new HttpResponseListener()
            {
            });
        }
        Logger.debug("BatchSender", "startClosing: Sender is closing. Don't reschedule anymore.");
        cancelTimer();
        sender.close();
    }

    @Override
    public boolean isOpen()
    {
        return sender.isOpen();
    }

    @Override
    public synchronized void send(String body, HttpResponseListener callback) throws Exception
    {
        // Each call first tries to resend one stored failed batch; the chain continues only on
        // success.
        retryFailedRequests(null);
        // Messages are joined with CRLF and appended as given, without validation.
        buffer.append(body).append("\r\n");
        // The length is checked after appending, so a batch can exceed 32768 chars by up to one
        // message. Only one size-triggered batch is in flight at a time. Meanwhile the buffer
        // keeps growing and is left to the timer.
        if (buffer.length() >= 32768 && !sending.get())
        {
            Logger.debug("BatchSender", "Sending batch because we reach max size.");
            // Cleared by whichever callback runs. If sender.send throws, sendRequests calls
            // onFailure, so the flag does not stay set.
            sending.set(true);
            sendRequests(drainBuffer(), true, new HttpResponseListener()
            {
                @Override
                public void onSuccess(String content)
                {
                    sending.set(false);
                }

                @Override
                public void onFailure(Throwable error, String content)
                {
                    sending.set(false);
                }

                @Override
                public void onFinish()
                {
                    sending.set(false);
                }
            });
        }
        else
        {
            ensureTimerScheduled();
        }
    }

    /**
     * Sends the given body through the underlying sender.
     *
     * @param body     the batch to send
     * @param retry    whether to persist the batch for a later retry if sending fails
     * @param callback notified of the outcome
     */
    final void sendRequests(final String body, final boolean retry, final HttpResponseListener callback)
    {
        // A send counts as successful only if the reply parses as JSON with "success": true. The
        // body is persisted only on transport failure or exception. A reply without success=true,
        // or an unparsable one, is reported to the callback but not stored.
        try
        {
            Logger.debug("BatchSender", "sendRequests:" + body);
            sender.send(body, new HttpResponseListener()
            {
                @Override
                public void onStart()
                {
                    Logger.info("BatchSender", "Start sendRequests...");
                }

                @Override
                public void onSuccess(String content)
                {
                    Logger.info("BatchSender", content);
                    if (listener != null)
                    {
                        listener.onSuccess(content);
                    }
                    try
                    {
                        // A null reply falls through to the failure path below.
                        if (content != null)
                        {
                            JSONObject result = new JSONObject(content);
                            boolean success = result.optBoolean("success", false);
                            if (success)
                            {
                                callback.onSuccess(content);
                                synchronized (BatchSender.this)
                                {
                                    // Resetting to 0 makes nextDelay() start again at 1000 ms.
                                    retryDelayMs = 0; // Reset retry interval.
                                    // something to send? reschedule.
                                    rescheduleTimer(nextDelay());
                                }
                                return;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.error("BatchSender", "JSON result cannot be parsed", e);
                        callback.onFailure(new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e), content);
                        return;
                    }
                    Logger.error("BatchSender", "Analytics server did not signal successful reporting. Request:"
                                 + body + " Response: " + content);
                    synchronized (BatchSender.this)
                    {
                        rescheduleTimer(nextDelay());
                    }
                    callback.onFailure(new com.ralnevan.global.android.lang.Error(ErrorMap.BAD_REQUEST), content);
                }

                @Override
                public void onFailure(Throwable error, String content)
                {
                    Logger.error("BatchSender", "Could not send event. Error response content: "
                                                + body.substring(0, Math.min(body.length(), 128)), error);
                    if (retry)
                    {
                        // Retried batches pass retry=false, because they are still in the store
                        // until removed; storing them again would duplicate them.
                        requestStore.enqueue("analytics", body);
                    }

                    synchronized (BatchSender.this)
                    {
                        rescheduleTimer(nextDelay());
                    }
                    callback.onFailure(error, content);
                    if (listener != null)
                    {
                        listener.onFailure(error, content);
                    }
                }

                // Treated exactly like onFailure.
                public void onError(Throwable error, String content)
                {
                    onFailure(error, content);
                }

                @Override
                public void onFinish()
                {
                    Logger.debug("BatchSender", "OnFinish");
                    callback.onFinish();
                    if (listener != null)
                    {
                        listener.onFinish();
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.error("BatchSender", "Exception occurred when sending request", e);
            // A synchronous exception is handled like a failed send, and the callback gets null
            // content.
            if (retry)
            {
                requestStore.enqueue("analytics", body);
            }
            callback.onFailure(e, null);
        }
    }

    /**
     * Attempts to retransmit failed analytics requests.
     * <p/>
     * Stored requests are resent one at a time; after a successful
     * submission the request is deleted and the next one is tried.
     *
     * @param callback notified when no stored requests remain
     */
    public void retryFailedRequests(final HttpResponseListener callback)
    {
        // Non-blocking: if another retry already holds the gate, this call does nothing. The gate
        // stays held across the asynchronous send and is released in its callbacks.
        if (!requestStore.tryEnter())
        {
            Logger.debug("BatchSender", "retryFailedRequests failed to aquire read lock");
        }
        else
        {
            try
            {
                final Request request = requestStore.nextRequest();
                if (request == null)
                {
                    Logger.info("BatchSender", "No requests to resend");
                    // Released before the callbacks run, so a callback may start another retry.
                    requestStore.release();
                    // For testing
                    try
                    {
                        if (listener != null)
                        {
                            listener.onFinish();
                        }
                        if (callback != null)
                        {
                            callback.onFinish();
                        }
                    }
                    catch (Throwable e)
                    {
                        Logger.error("BatchSender",
                            "exception in test response handler onFinish ignored! ", e);
                    }

                }
                else
                {
                    Logger.info("BatchSender", "Retry sending failed requests.");
                    sendRequests(request.getBody(), false, new HttpResponseListener()
                    {
                        @Override
                        public void onSuccess(String content)
                        {
                            Logger.info("BatchSender",
                                    "Successfully sent previously failed request [" + content + "]");
                            try
                            {
                                // A stored request is removed only after a successful resend.
                                requestStore.remove(request.getId());
                            }
                            catch (Exception e)
                            {
                                Logger.error("BatchSender", "Error deleting request from DB", e);
                            }
                            finally
                            {
                                // Released before recursing so the next call can enter the gate
                                // again.
                                requestStore.release();
                            }
                            retryFailedRequests(callback);
                        }

                        @Override
                        public void onFailure(Throwable exception, String content)
                        {
                            Logger.error("BatchSender", "Failed to send previously failed request ["
                                                        + exception.getMessage() + "] - Content: [" + content + "]");
                            // The chain stops on the first failure; the request stays stored for a
                            // later send().
                            requestStore.release();
                            return;
                        }

                        @Override
                        public void onFinish()
                        {
                        }
                    });
                }
            }
            catch (Throwable e)
            {
                // Releases the gate so a synchronous error cannot leave it held. The error is then
                // rethrown unchecked to the caller, for example send().
                requestStore.release();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns every message that's in the buffer, and clears
     * the buffer.
     *
     * @return the list of messages that were in the buffer
     */
    private synchronized String drainBuffer()
    {
        // Returns an empty string if nothing is buffered. The buffer is empty afterwards.
        String result = buffer.toString();
        buffer.setLength(0);

        return result;
    }


}
