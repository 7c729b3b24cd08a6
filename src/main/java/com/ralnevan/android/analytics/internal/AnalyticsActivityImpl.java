/*
 * Binds one analytics key to a session that the factory creates on demand. onStart and onResume
 * open a session when none exists or the current one is closed, and onStop and onPause close it.
 * report forwards each event to the current session and throws if no session has ever been
 * created, so a start or resume call must come first. All session access is synchronized on this
 * instance. Failures while creating or closing a session are logged, not thrown.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.util.Logger;

/**
 * Provides a representation of an Activity when reporting Analytics events.
 * 
 * Constructed with a arbitrary activity name, and a handle to the factory
 * so that events are sent and received properly.
 */
public final class AnalyticsActivityImpl implements IAnalyticsActivity {
    IEventReporterSession session;
    final String analyticsKey;
    final String tag = "AnalyticsActivity";
    EventReporterSessionFactory sessionFactory;

    public AnalyticsActivityImpl(final String analyticsKey, final EventReporterSessionFactory sessionFactory) {
        this.analyticsKey = analyticsKey;
        this.sessionFactory = sessionFactory;
    }

    @Override
    public final void report(final IAnalyticsEvent event) throws EventReportException {
        synchronized (this) {
            // Only null is checked here: after onStop or onPause, the closed session is still held
            // and still receives the event.
            if (session == null) {
                throw new EventReportException(
                        "Couldn't send analytics event - ensure that onStart or onResume are called before sending event.", null);
            } else {
                session.report(event);
            }
        }
    }

    @Override
    public final void onStart() {
        startSession();
    }

    @Override
    public final void onStop() {
        stopSession();
    }

    @Override
    public final void onPause() {
        stopSession();
    }

    @Override
    public final void onResume() {
    	startSession();
    }

    private void startSession() {
        synchronized (this) {
            try {
                // A closed session is replaced rather than reopened, so each resume after a pause
                // gets a fresh session from the factory.
                if (session == null || !session.isOpen()) {
                    session = sessionFactory.createSession(analyticsKey);
                }

            } catch (EventReportException e) {
                Logger.error("AnalyticsActivity", "Error creating session", e);
            }
        }
    }

    private void stopSession() {
        synchronized (this) {
            try {
                if (session != null && session.isOpen()) {
                    session.close();
                }

            } catch (final Exception e) {
                Logger.error("AnalyticsActivity", "Error closing session", e);
            }
        }
    }
}
