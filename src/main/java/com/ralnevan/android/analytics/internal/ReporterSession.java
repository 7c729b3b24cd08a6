package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;

import java.util.concurrent.ExecutorService;

public final class ReporterSession implements IEventReporterSession {
    
    private ExecutorService executor;
    private RequestSender config;
    private String appId;
    private String appVersion;
    private Context context;
    private volatile EventReporterSession reporter;
    private Iterable<PropertyWriter> events;
    private long userId;
    private String authToken;
    
    public ReporterSession( 
            final ExecutorService executor, 
            final RequestSender config, 
            final Iterable<PropertyWriter> events,
            final String appId,
            final String appVersion,
            final Context context) throws IEventReporter.EventReportException
    {
        this.executor   = executor;
        this.config     = config;
        this.events     = events;
        this.userId     = 0;
        this.authToken  = null;
        this.appId      = appId;
        this.appVersion = appVersion;
        this.context    = context;

        rebuildReporter();
    }
    
    private synchronized void rebuildReporter() throws IEventReporter.EventReportException {
        // check if we have a logged in state or not
        if (userId != 0 && authToken != null) {
            this.reporter = new EventReporterSession(
                    executor, 
                    config, 
                    events, 
                    userId, 
                    authToken,
                    appId,
                    appVersion,
                    context);
            
        } else {
            this.reporter = new EventReporterSession(
                    executor, 
                    config, 
                    events,
                    appId,
                    appVersion,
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
