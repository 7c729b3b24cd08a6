/*
 * Exposes transaction operations as static methods that forward to one DebitApi implementation
 * held in impl. The static initializer loads DebitImpl by name, and setImpl is package-private, so
 * only code in this package can bind it. If the class is not found, only an error is logged, and
 * while impl is null every call throws NullPointerException. The overloads taking a transaction id
 * first look the transaction up with getTransaction. On success they pass the result to the
 * matching Transaction overload; otherwise they report the lookup error with a null transaction.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

@PublicAPI
public final class Debit
{
    private static DebitApi impl;
    
    // Attempt to attach and bind to the api implementation
    static
    {
        try{
            // Class.forName both loads and initializes the named class, so its static code runs
            // here, before any Debit method body executes.
            Class.forName("com.ralnevan.global.android.bank.DebitImpl");        
        }catch (ClassNotFoundException e)
        {
            Logger.error("Debit", "Not implemented",e);
        }
    }
    
    /**
     * Replaces any earlier implementation; the field is static, so one binding serves every
     * caller.
     */
    static void setImpl(DebitApi impl)
    {
        Debit.impl = impl;
    }
    
    @PublicAPI
    public interface ICreateTransactionCallback {
        public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }
    
    /**
     * Unpacks the BillingItem into its ItemData and quantity. The result is relayed unchanged
     * through an adapter, because the two callback interfaces are distinct types even though their
     * signatures match.
     */
    public static void createTransaction(final Activity activity, BillingItem item, String comment, final ICreateTransactionCallback onComplete) {
        createTransactionForItem(activity, item.getItem(), item.getQuantity(), comment, new ICreateTransactionForItemCallback() {
            
            @Override
            public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction)
            {
                onComplete.onComplete(status, error, transaction);
            }
        });

    }

    @PublicAPI
    public interface ICreateTransactionForItemCallback {
        public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }
    
    public static void createTransactionForItem(Activity activity, ItemData item, int quantity, String comment, ICreateTransactionForItemCallback onComplete) {
        impl.createTransactionForItem(activity, item, quantity, comment, onComplete);
    }

    @PublicAPI
    public interface IContinueTransactionCallback {
        public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }
    
    public static void continueTransaction(Activity activity, Transaction transaction, IContinueTransactionCallback onComplete) {
        impl.continueTransaction(activity, transaction, onComplete);
    }
    
    public static void continueTransaction(final Activity activity, String transactionId, final IContinueTransactionCallback onComplete) {
        Debit.getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction)
            {
                // The lookup's SimpleAPIStatus cannot be passed to this callback, so any
                // non-success status is reported as CancelableAPIStatus.error, together with the
                // lookup's error.
                if (status == SimpleAPIStatus.success)
                    Debit.continueTransaction(activity, transaction, onComplete);
                else
                    onComplete.onComplete(CancelableAPIStatus.error, error, null);
            }
        });
    }
    
    @PublicAPI
    public interface ICancelTransactionCallback {
        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }
    
    public static void cancelTransaction(Transaction transaction, ICancelTransactionCallback onComplete) {
        impl.cancelTransaction(transaction, onComplete);
    }
    
    public static void cancelTransaction(String transactionId, final ICancelTransactionCallback onComplete) {
        Debit.getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction)
            {
                // Unlike continueTransaction, this passes on the lookup's status and error
                // unchanged, because both callbacks use SimpleAPIStatus.
                if (status == SimpleAPIStatus.success)
                    Debit.cancelTransaction(transaction, onComplete);
                else
                    onComplete.onComplete(status, error, null);
            }
        });
    }

    @PublicAPI
    public interface IGetTransactionCallback {
        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }
    
    public static void getTransaction(String transactionId, IGetTransactionCallback onComplete) {
        Debit.impl.getTransaction(transactionId, onComplete);
    }

    @PublicAPI
    public interface IOpenTransactionCallback {
        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }
    
    public static void openTransaction(Transaction transaction,
            IOpenTransactionCallback onComplete) {
        impl.openTransaction(transaction, onComplete);
    }
    
    public static void openTransaction(String transactionId, final IOpenTransactionCallback onComplete) {
        Debit.getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction)
            {
                // Follows the same lookup-then-forward pattern as cancelTransaction; a failed
                // lookup never reaches impl.openTransaction.
                if (status == SimpleAPIStatus.success)
                    Debit.openTransaction(transaction, onComplete);
                else
                    onComplete.onComplete(status, error, null);
            }
        });
    }

    @PublicAPI
    public interface ICloseTransactionCallback {
        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }
    
    public static void closeTransaction(Transaction transaction,
            ICloseTransactionCallback onComplete) {
        impl.closeTransaction(transaction, onComplete);
    }
    
    public static void closeTransaction(String transactionId, final ICloseTransactionCallback onComplete) {
        Debit.getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction)
            {
                // A failed lookup skips impl.closeTransaction and hands its own status and error
                // to the caller.
                if (status == SimpleAPIStatus.success)
                    Debit.closeTransaction(transaction, onComplete);
                else
                    onComplete.onComplete(status, error, null);
            }
        });
    }
    
    @PublicAPI
    public interface IAuthorizeTransactionCallback {
        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }
    
    /**
     * Authorization takes only a Transaction; no id-based variant here looks one up first.
     */
    public static void authorizeTransaction(Transaction transaction, IAuthorizeTransactionCallback onComplete) {
        impl.authorizeTransaction(transaction, onComplete);
    }
    
}
