/*
 * Wraps one EventReporterSession and swaps it between an anonymous and a logged-in form. The
 * constructor records the executor, sender, contributors, type, URL and context. It starts
 * anonymous with userId 0 and a null token and builds the first reporter at once. Reporting,
 * closing, open checks and session-id queries pass straight to whichever reporter is current.
 * Login records the credentials and forwards them to that reporter, while logout clears them and
 * builds a replacement.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;

import java.util.concurrent.ExecutorService;

public final class ReporterSession implements IEventReporterSession {
    
    private ExecutorService executor;
    private RequestSender sender;
    private String type;
    private String webViewUrl;
    private Context context;
    /**
     * Volatile because report, close, isOpen, getSessionId and reportJson read it without the
     * lock, so they see a reporter replaced by a synchronized rebuild.
     */
    private volatile EventReporterSession reporter;
    private Iterable<PropertyWriter> contributors;
    private long userId;
    private String authToken;
    
    public ReporterSession( 
            final ExecutorService executor, 
            final RequestSender sender, 
            final Iterable<PropertyWriter> contributors,
            final String type,
            final String webViewUrl,
            final Context context) throws IEventReporter.EventReportException
    {
        this.executor   = executor;
        this.sender     = sender;
        this.contributors = contributors;
        this.userId     = 0;
        this.authToken  = null;
        this.type       = type;
        this.webViewUrl = webViewUrl;
        this.context    = context;

        rebuildReporter();
    }
    
    /**
     * Chooses the constructor from the stored credentials: the logged-in form needs both a nonzero
     * userId and a non-null token, so userId 42 with a null token still yields the anonymous form.
     */
    private synchronized void rebuildReporter() throws IEventReporter.EventReportException {
        // check if we have a logged in state or not
        if (userId != 0 && authToken != null) {
            this.reporter = new EventReporterSession(
                    executor, 
                    sender, 
                    contributors, 
                    userId, 
                    authToken,
                    type,
                    webViewUrl,
                    context);
            
        } else {
            this.reporter = new EventReporterSession(
                    executor, 
                    sender, 
                    contributors,
                    type,
                    webViewUrl,
                    context);
        }
    }
    
    @Override
    public final void report(final IAnalyticsEvent event) throws IEventReporter.EventReportException {
        reporter.report(event);
    }

    @Override
    public final void close() throws Exception {
        reporter.close();
    }

    @Override
    public final boolean isOpen() {
        return reporter.isOpen();
    }

    /**
     * Stores the credentials and passes them to the current reporter without replacing it; an
     * AlreadyLoggedInException from that reporter propagates after the fields have already been
     * updated.
     */
    @Override
    public final synchronized void login(final long userId, final String authToken)
            throws AlreadyLoggedInException {
        this.userId = userId;
        this.authToken = authToken;

        reporter.login(userId, authToken);
    }

    @Override
    public final synchronized void logout() throws IEventReporter.EventReportException {
        this.userId = 0;
        this.authToken = null;

        rebuildReporter();
    }

    @Override
    public final String getSessionId() {
        return reporter.getSessionId();
    }

    @Override
    public final void reportJson(String json) throws IEventReporter.EventReportException {
        reporter.reportJson(json);
    }
}
