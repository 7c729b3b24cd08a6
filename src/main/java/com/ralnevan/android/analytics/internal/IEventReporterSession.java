/*
 * Contract for one analytics session. Besides reporting events and acting as a Sink, a session
 * accepts raw JSON strings, exposes a session id, and can be logged in and out. login may throw
 * AlreadyLoggedInException, which the factory logs as a warning before it continues.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IEventReporter;

public interface IEventReporterSession extends IEventReporter, Sink {

    public class AlreadyLoggedInException extends Exception {
        /**
         * default serial version uid
         */
        private static final long serialVersionUID = 1L;

        public AlreadyLoggedInException(final String explain) {
            super(explain);
        }
    }

    void login(long userId, String sessionToken)
            throws com.ralnevan.android.analytics.internal.IEventReporterSession.AlreadyLoggedInException;

    void reportJson(String value) throws EventReportException;

    void logout() throws EventReportException;

    String getSessionId();


}
