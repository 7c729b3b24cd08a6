/*
 * A Robolectric shadow stands in for the native transaction callbacks of BankDebitProxies. Each
 * callback records its name, followed by dlg, arg0, status, error and the Transaction, in
 * NativeSide. Tests read these back with NativeSide.last or await; index 0 of the result is dlg
 * and index 4 is the transaction.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of BankDebitProxies. */
@Implements(BankDebitProxies.class)
public class ShadowBankDebitProxies {

	/**
	 * The Transaction is recorded as passed, not copied, so a test sees the same object the Java
	 * side handed over.
	 */
	@Implementation
	protected static void authorizeTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("authorizeTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void cancelTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("cancelTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void closeTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("closeTransactionCallback", dlg, arg0, status, error, t);
	}

	/**
	 * Only continueTransactionCallback and createTransactionForItemCallback take a
	 * CancelableAPIStatus. The other five use SimpleAPIStatus, so a test reading the status must
	 * expect the matching type.
	 */
	@Implementation
	protected static void continueTransactionCallback(long dlg, long arg0, CancelableAPIStatus status, Error error, Transaction t) {
		NativeSide.record("continueTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void createTransactionForItemCallback(long dlg, long arg0, CancelableAPIStatus status, Error error, Transaction t) {
		NativeSide.record("createTransactionForItemCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void getTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("getTransactionCallback", dlg, arg0, status, error, t);
	}

	@Implementation
	protected static void openTransactionCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, Transaction t) {
		NativeSide.record("openTransactionCallback", dlg, arg0, status, error, t);
	}
}
