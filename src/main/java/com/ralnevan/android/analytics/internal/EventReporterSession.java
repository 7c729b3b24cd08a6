package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.models.JSONBuilder;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpResponseListener;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session with analytics. Used to report events for users.
 * <p/>
 * Events are converted to JSON on the calling thread; the property
 * contributors are applied and the event is sent on the executor.
 */
public final class EventReporterSession implements IEventReporterSession
{

    private String sessionId;

    /**
     * Executor and a sender. Executor is used to decouple with call thread.
     * Sender regulates  saving requests to DB, and other characteristics
     * of the delivery.
     */
    private ExecutorService executor;
    private RequestSender sender;

    private Context context;
    /**
     * Properties. Each contributor adds properties to the message.
     */
    private CopyOnWriteArrayList<PropertyWriter> contributors = new CopyOnWriteArrayList<PropertyWriter>();

    /**
     * Creates a non-logged-in session
     */
    public EventReporterSession(ExecutorService executor, RequestSender sender, Iterable<PropertyWriter> contributors,
            String type, String webViewInstance, Context context)
            throws IEventReporter.EventReportException
    {
        init(executor, sender, contributors, type, webViewInstance, context);
    }

    /**
     * Creates a logged-in session.
     * Starts a session. The parameters passed in match the
     * NgPipes api.
     * This can throw exceptions.
     */
    public EventReporterSession(ExecutorService executor, RequestSender sender, Iterable<PropertyWriter> contributors,
            long uid, String plus, String type, String webViewInstance, Context context)
            throws IEventReporter.EventReportException
    {
        // Added before the caller's contributors, so their writes for uid or plus happen later and
        // win.
        this.contributors.add(new UserContributor(uid, plus));
        init(executor, sender, contributors, type, webViewInstance, context);

    }

    private void init(ExecutorService executor, RequestSender sender, Iterable<PropertyWriter> contributors,
            String type, String webViewInstance, Context context) throws IEventReporter.EventReportException
    {
        this.context = context;
        this.executor = executor;
        this.sender = sender;
        // Contributors run in list order, and a later writer overwrites keys set by an earlier
        // one.
        for (PropertyWriter w: contributors)
        {
            this.contributors.add(w);
        }
        // SessionID should be generated prior to the first message.
        SessionIdContributor sessionWriter = new SessionIdContributor(type);
        // Added before the start event is reported, so every event, including the first, carries
        // the sid.
        this.contributors.add(sessionWriter);
        this.sessionId = sessionWriter.getSessionId();
        // Queued on the executor like any other event. Conversion errors propagate out of the
        // constructor.
        report(new WebViewSessionStartEvent(webViewInstance));

    }

    @Override
    public String getSessionId()
    {
        return this.sessionId;
    }

    /**
     * Login the session with a given user.
     * If the user is already logged in, an exception is thrown.
     * Logging in is synchronous - login is entirely complete
     * at return time.
     *
     * @param uid  the user id
     * @param plus the plus value written with each event
     */
    @Override
    public void login(long uid, String plus) throws IEventReporterSession.AlreadyLoggedInException
    {
        // Replaces the first UserContributor found. The new one is appended, so it now writes
        // after all other contributors.
        UserContributor writer = null;
        for (PropertyWriter w: contributors)
        {
            if (w instanceof UserContributor)
            {
                writer = (UserContributor) w;
                break;
            }
        }
        if (writer != null)
        {
            this.contributors.remove(writer);
        }
        this.contributors.add(new UserContributor(uid, plus));
    }

    @Override
    public void logout()
    {
        // Removes every UserContributor. Events already queued but not yet run are written without
        // uid and plus.
        for (PropertyWriter w: new ArrayList<PropertyWriter>(contributors))
        {
            if (w instanceof UserContributor)
            {
                this.contributors.remove(w);
            }
        }
    }

    /**
     * Reports an event. Asynchronous. Event will be queued.
     *
     * @param event the event to send
     * @throws IEventReporter.EventReportException If the event could not be converted to JSON
     */


    @Override
    public void report(final IAnalyticsEvent event) throws IEventReporter.EventReportException
    {
        // Conversion happens on the calling thread so its errors reach the caller. Failures on the
        // executor are only logged.
        try
        {
            JSONBuilder builder = new JSONBuilder();
            JSONObject obj = builder.toJSONObject(event);
            write(obj);
        }
        catch (JSONBuilder.JSONConversionException e)
        {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }

    /**
     * Reports a json event.
     * no checks are made.
     */
    @Override
    public void reportJson(final String event) throws IEventReporter.EventReportException
    {
        try
        {
            JSONObject json = new JSONObject(event);
            write(json);
        }
        catch (JSONException e)
        {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }

    /**
     * Does the actual write of the event
     */
    private void write(final JSONObject evt) throws IEventReporter.EventReportException
    {
        // The list of contributors is read when the task runs, not when report() was called, so
        // login or logout in between changes the event.
        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                String stringEvent;
                try
                {
                    // Specialcase for PC events for now.
                    if (evt.has("srcty"))
                    {
                        if ("PC".equals(evt.getString("srcty")))
                        {
                            if (evt.has("evpl"))
                            {
                                evt.getJSONObject("evpl").put("distribution",
                                        Distribution.resolveDistributionName(context));
                            }
                        }
                    }

                    // / Send the final json along.
                    for (PropertyWriter contrib: contributors)
                    {
                        contrib.write(evt);
                    }
                    stringEvent = evt.toString();
                }
                catch (Exception e)
                {
                    Logger.error("EventReporterSession", "Exception sending event:", e);
                    return;
                }
                try
                {
                    // The send result is ignored here; retries are left to the sender.
                    sender.send(stringEvent, new HttpResponseListener()
                    {
                    });
                }
                catch (Exception e)
                {
                    Logger.error("EventReporterSession", "Exception sending event:", e);
                }
            }
        });
    }

    @Override
    public synchronized void close() throws Exception
    {
        report(new SessionFinishEvent());
        // Blocks until the no-op task has run. On a single-threaded executor, the finish event has
        // by then been handed to the sender.
        executor.submit(new Runnable() { public void run() { } }).get();
        sender.close();
    }

    @Override
    public boolean isOpen()
    {
        return sender.isOpen();
    }
}
