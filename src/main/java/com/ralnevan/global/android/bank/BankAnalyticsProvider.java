package com.ralnevan.global.android.bank;

/**
 * An analytics event manager provider for banking events.
 */
public interface BankAnalyticsProvider {
	
	/**
	 * Creates a new event manager for recording banking events.
	 */
	public IBankAnalyticsManager createAnalyticsManager(boolean isCredit);
	
}
