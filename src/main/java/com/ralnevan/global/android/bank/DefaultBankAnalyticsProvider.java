/*
 * Supplies analytics managers through one lazily created shared provider; each
 * createAnalyticsManager call builds a new BankAnalyticsManager, passing isCredit through with its
 * second flag fixed to false.
 */
package com.ralnevan.global.android.bank;

/**
 * The default analytics manager provider.
 */
public final class DefaultBankAnalyticsProvider implements BankAnalyticsProvider {

	private static BankAnalyticsProvider instance;
	
	@Override
	public final IBankAnalyticsManager createAnalyticsManager(boolean isCredit) {
		return new BankAnalyticsManager(isCredit, false);
	}

	public static BankAnalyticsProvider getInstance() {
		if(instance == null) {
			instance = new DefaultBankAnalyticsProvider();
		}
		return instance;
	}

}
