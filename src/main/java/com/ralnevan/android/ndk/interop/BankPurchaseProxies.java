/*
 * Relays Purchase transaction callbacks to native code in the same pattern as the debit proxies.
 * Each of the six nested proxies stores two long values at construction. On completion it forwards
 * them, with status, error and the transaction result, to a static native method of this class.
 * Only the continue proxy carries a CancelableAPIStatus, and only the unfinished-transactions
 * proxy forwards a List of Transaction.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.Purchase;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

public class BankPurchaseProxies {
  /**
   * Several proxy and native names repeat those in the debit class; JNI resolves natives by
   * declaring class as well as method name, so the duplicates do not collide, and moving or
   * renaming this class changes that binding.
   */
  public static class createTransactionCallback_Proxy implements Purchase.ICreateTransactionCallback {
    private static final String TAG = "createTransactionCallback_Proxy";
    /**
     * Handed back as dlg on completion; the proxy does not otherwise read it.
     */
    private long pCallback;
    private long pResult;
    
    public createTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    /**
     * Called directly on the thread that invokes onComplete; nothing is queued first.
     */
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction tran) {
      BankPurchaseProxies.createTransactionCallback(pCallback, pResult, status, error, tran);
    }
    
  }
  
  /**
   * Same forwarding shape, bound to getTransactionCallback.
   */
  public static class getTransactionCallback_Proxy implements Purchase.IGetTransactionCallback {
    
    private static final String TAG = "getTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public getTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction tran) {
      BankPurchaseProxies.getTransactionCallback(pCallback, pResult, status, error, tran);
    }
  }

  /**
   * Same shape, bound to cancelTransactionCallback.
   */
  public static class cancelTransactionCallback_Proxy implements Purchase.ICancelTransactionCallback {
    
    private static final String TAG = "cancelTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public cancelTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction tran) {
      BankPurchaseProxies.cancelTransactionCallback(pCallback, pResult, status, error, tran);
    }
  }

  /**
   * The only cancelable-status proxy here; its native declaration takes CancelableAPIStatus as
   * arg1.
   */
  public static class continueTransactionCallback_Proxy implements Purchase.IContinueTransactionCallback {
    
    private static final String TAG = "continueTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public continueTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(CancelableAPIStatus status, Error error, Transaction tran) {
      BankPurchaseProxies.continueTransactionCallback(pCallback, pResult, status, error, tran);
    }
  }

  /**
   * Same shape, bound to closeTransactionCallback.
   */
  public static class closeTransactionCallback_Proxy implements Purchase.ICloseTransactionCallback {
    
    private static final String TAG = "closeTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public closeTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction tran) {
      BankPurchaseProxies.closeTransactionCallback(pCallback, pResult, status, error, tran);
    }
  }

  /**
   * Passes the List of Transaction straight through as arg3; an empty or null list reaches native
   * code as is.
   */
  public static class getUnfinishedItemTransactionsCallback_Proxy implements Purchase.IGetUnfinishedItemTransactionsCallback {
    
    private static final String TAG = "getUnfinishedItemTransactionsCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public getUnfinishedItemTransactionsCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, List<Transaction> trans) {
      BankPurchaseProxies.getUnfinishedItemTransactionsCallback(pCallback, pResult, status, error, trans);
    }
  }

  /**
   * Listed alphabetically; each native takes dlg and arg0 first, then status, error and the
   * result, matching the order the proxies use.
   */
  public static native void    cancelTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    closeTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  /**
   * Typed with CancelableAPIStatus to match the continue proxy.
   */
  public static native void    continueTransactionCallback( final long dlg, final long arg0, final CancelableAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    createTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    getTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  /**
   * The only declaration here with a List parameter, paired with the unfinished-transactions
   * proxy.
   */
  public static native void    getUnfinishedItemTransactionsCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final List<Transaction> arg3 );
}
