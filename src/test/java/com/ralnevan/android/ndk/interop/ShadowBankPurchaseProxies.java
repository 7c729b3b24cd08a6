/*
 * Stands in for the six transaction callbacks of BankPurchaseProxies when a Robolectric test
 * configures this shadow. Each one passes its own name and all arguments, unchanged and in
 * declared order, to NativeSide.record. A test that awaits the name gets dlg at position 0, arg0
 * at 1, status at 2, error at 3 and the transaction or list at 4.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of BankPurchaseProxies. */
@Implements(BankPurchaseProxies.class)
public class ShadowBankPurchaseProxies {

	@Implementation
	protected static void cancelTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("cancelTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void closeTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("closeTransactionCallback", dlg, arg0, status, error, t);
	}

	/**
	 * Differs from its siblings only in taking a CancelableAPIStatus, which is recorded as given,
	 * so a test reading position 2 must expect that type here.
	 */
	@Implementation
	protected static void continueTransactionCallback(long dlg, long arg0, CancelableAPIStatus status, Error error, Transaction t) {
		NativeSide.record("continueTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void createTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("createTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void getTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("getTransactionCallback", dlg, arg0, status, error, t);
	}

	/**
	 * The whole list is recorded as the single argument at position 4, not spread into one entry
	 * per transaction.
	 */
	@Implementation
	protected static void getUnfinishedItemTransactionsCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, List<Transaction> ts) {
		NativeSide.record("getUnfinishedItemTransactionsCallback", dlg, arg0, status, error, ts);
	}
}
