package com.ralnevan.global.android.bank;

/**
 * The default analytics manager provider.
 */
public final class DefaultBankAnalyticsProvider implements BankAnalyticsProvider {

	private static BankAnalyticsProvider instance;
	
	@Override
	public final IBankAnalyticsManager createAnalyticsManager(boolean debug) {
		return new BankAnalyticsManager(debug, false);
	}

	public static BankAnalyticsProvider getInstance() {
		if(instance == null) {
			instance = new DefaultBankAnalyticsProvider();
		}
		return instance;
	}

}
