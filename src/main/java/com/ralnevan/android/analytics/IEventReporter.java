package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * The interface for reporting cumulative information about the user state and their interactions with the game.
 */
@PublicAPI
public interface IEventReporter {

	/**
	 * Report an event to registered analytics receivers.
	 * 
	 * @param event an event describing a specific thing happening.
	 * @throws EventReportException
	 *             This will indicate an error condition when
	 *             sending the event.
	 */

	public abstract void report(IAnalyticsEvent event) throws EventReportException;

	/**
	 * A checked wrapper for reporting failures. The cause can be null, as when no session is open
	 * yet.
	 */
	public static class EventReportException extends Exception {
		/**
		 * default serial version uid
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * explain becomes the message, and e is kept as the cause, which may be null.
		 */
		public EventReportException(final String explain, Exception e) {
			super(explain, e);
		}
	}
}
