/*
 * Offers static transaction calls, each paired with its own nested callback interface, that do no
 * work of their own. Each method calls its callback once, synchronously on the calling thread,
 * before returning, always with a null result, and uses the status type its callback declares:
 * SimpleAPIStatus for most, CancelableAPIStatus for continueTransaction. No argument other than
 * the callback is read, so nothing is validated.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PrivateAPI;

import java.util.List;

/**
 * The Purchase interface is not supported; every call reports
 * COMMON_APIMETHOD_NOT_SUPPORTED to its callback.
 */
@PrivateAPI
public final class Purchase {
	/**
	 * Receives the result of closeTransaction, which here is always an error status with a null
	 * transaction.
	 */
	@PrivateAPI
	public static interface ICloseTransactionCallback {
        /**
         * Callback interface for closeTransaction()
         */
        public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction);
    }

	/**
	 * The transaction and campaign are ignored; the callback gets SimpleAPIStatus.error and a null
	 * transaction.
	 */
	public static void closeTransaction(Transaction t, String campaign,
			ICloseTransactionCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	/**
	 * Uses CancelableAPIStatus, unlike the other callbacks here, though only its error value is
	 * ever passed.
	 */
	@PrivateAPI
	static public interface IContinueTransactionCallback {
		/**
		 * Callback interface for continueTransaction()
		 */
		public void onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error,
				Transaction newTransaction);
	}

	/**
	 * Reports CancelableAPIStatus.error right away and never shows anything on the activity.
	 */
	public static void continueTransaction(final Activity activity, final Transaction t,
                                           final IContinueTransactionCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	@PrivateAPI
	static public interface ICreateTransactionCallback {
		/**
		 * Callback interface for createTransaction()
		 */
		public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
				Transaction newTransaction);
	}

	/**
	 * Item and quantity are never read, so even a null item produces the same unsupported error
	 * rather than an invalid-argument one.
	 */
	public static void createTransaction(Activity context, ItemData i,
                                         int quantity, String campaign, ICreateTransactionCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	@PrivateAPI
	static public interface ICancelTransactionCallback {
		/**
		 * Callback interface for cancelTransaction()
		 */
		public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * The transaction is ignored; the result is SimpleAPIStatus.error with a null transaction.
	 */
	public static void cancelTransaction(Transaction t,
			ICancelTransactionCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	@PrivateAPI
	static public interface IGetTransactionCallback {
		/**
		 * Callback interface for getTransaction()
		 */
		public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * The tid is not checked, so a null or empty id gives the same unsupported error.
	 */
	public static void getTransaction(String tid,
			IGetTransactionCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	@PrivateAPI
	static public interface IGetUnfinishedItemTransactionsCallback {
		/**
		 * Callback interface for getUnfinishedItemTransactions()
		 */
		public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<Transaction> transactions);
	}

	/**
	 * Reports a null list rather than an empty one.
	 */
	public static void getUnfinishedItemTransactions(
			IGetUnfinishedItemTransactionsCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	@PrivateAPI
	public static interface IOpenTransactionCallback {
		/**
		 * Callback interface for openTransaction()
		 */
		public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * The transaction is ignored and no state change is attempted.
	 */
	public static void openTransaction(Transaction t, IOpenTransactionCallback callback) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                new com.ralnevan.global.android.lang.Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
    }

	/**
	 * No method in this class takes this callback; it only defines the shape of a result holding a
	 * list of uid strings.
	 */
	@PrivateAPI
	public interface IGetPendingTransactionsCallback {
		/**
		 * Callback interface for pending transaction queries
		 */
		public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> uids);
	}

}
