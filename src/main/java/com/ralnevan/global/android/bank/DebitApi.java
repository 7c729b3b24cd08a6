/*
 * Declares the debit operations: starting or resuming a purchase from an Activity, moving an
 * existing transaction between states, and fetching one by id. Each method returns nothing and
 * reports its outcome only through a callback type nested in Debit.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

/**
 * An interface representing the internal debit API.
 */
public interface DebitApi {
	
	void createTransactionForItem(Activity context, ItemData item,
								  int quantity, String comment, Debit.ICreateTransactionForItemCallback callback);
	
	void continueTransaction(Activity context, Transaction transaction,
							 Debit.IContinueTransactionCallback callback);
	
	void authorizeTransaction(Transaction t, Debit.IAuthorizeTransactionCallback callback);
	
	void cancelTransaction(Transaction t, Debit.ICancelTransactionCallback callback);
	
	void closeTransaction(Transaction t, Debit.ICloseTransactionCallback callback);
	
	void openTransaction(Transaction t, Debit.IOpenTransactionCallback callback);
	
	void getTransaction(String tid, Debit.IGetTransactionCallback callback);
	
}
