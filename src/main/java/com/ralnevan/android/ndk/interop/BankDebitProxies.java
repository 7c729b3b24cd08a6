/*
 * Relays Debit transaction callbacks to native code. Seven nested proxies each implement one Debit
 * callback interface and store the two long values given at construction. When onComplete runs,
 * each passes those values with the status, error and Transaction to the like-named static native
 * method. The continue and create-for-item callbacks carry a CancelableAPIStatus, while the other
 * five carry a SimpleAPIStatus. Each native declaration mirrors its proxy's parameter types.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

public class BankDebitProxies {
    /**
     * Every proxy here follows this shape: the constructor's callback value becomes dlg and its
     * result value becomes arg0 in the native call.
     */
    public static class authorizeTransactionCallback_Proxy implements Debit.IAuthorizeTransactionCallback {
    private static final String TAG = "authorizeTransactionCallback_Proxy";
    /**
     * Read only in onComplete, where it is handed back to native code unchanged.
     */
    private long pCallback;
    private long pResult;
    
    public authorizeTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    /**
     * The native method is called directly on whichever thread invokes onComplete, with no queuing
     * or thread hand-off in between.
     */
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.authorizeTransactionCallback(pCallback, pResult, status, error, transaction);
    }
    
  }
  
  /**
   * Same forwarding shape as the authorize proxy, bound to the native getTransactionCallback.
   */
  public static class getTransactionCallback_Proxy implements Debit.IGetTransactionCallback {
    
    private static final String TAG = "getTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public getTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.getTransactionCallback(pCallback, pResult, status, error, transaction);
    }
  }

  /**
   * Same shape, bound to cancelTransactionCallback.
   */
  public static class cancelTransactionCallback_Proxy implements Debit.ICancelTransactionCallback {
    
    private static final String TAG = "cancelTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public cancelTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.cancelTransactionCallback(pCallback, pResult, status, error, transaction);
    }
  }

  /**
   * Takes a CancelableAPIStatus rather than a SimpleAPIStatus, so its native declaration takes
   * that type as arg1.
   */
  public static class continueTransactionCallback_Proxy implements Debit.IContinueTransactionCallback {
    
    private static final String TAG = "continueTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public continueTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.continueTransactionCallback(pCallback, pResult, status, error, transaction);
    }
  }

  /**
   * Same shape as the simple-status proxies, bound to closeTransactionCallback.
   */
  public static class closeTransactionCallback_Proxy implements Debit.ICloseTransactionCallback {
    
    private static final String TAG = "closeTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public closeTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.closeTransactionCallback(pCallback, pResult, status, error, transaction);
    }
  }

  /**
   * Same shape, bound to openTransactionCallback.
   */
  public static class openTransactionCallback_Proxy implements Debit.IOpenTransactionCallback {
    
    private static final String TAG = "openTransactionCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public openTransactionCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.openTransactionCallback(pCallback, pResult, status, error, transaction);
    }
  }

  /**
   * The second cancelable-status proxy in this class, bound to createTransactionForItemCallback.
   */
  public static class createTransactionForItemCallback_Proxy implements Debit.ICreateTransactionForItemCallback {
    
    private static final String TAG = "createTransactionForItemCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public createTransactionForItemCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction) {
      BankDebitProxies.createTransactionForItemCallback(pCallback, pResult, status, error, transaction);
    }
  }

  /**
   * Native endpoints for the proxies above, listed alphabetically rather than in proxy order; each
   * takes dlg and arg0 first, then status, error and Transaction.
   */
  public static native void    authorizeTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    cancelTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    closeTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  /**
   * The two declarations typed with CancelableAPIStatus pair with the continue and create-for-item
   * proxies.
   */
  public static native void    continueTransactionCallback( final long dlg, final long arg0, final CancelableAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    createTransactionForItemCallback( final long dlg, final long arg0, final CancelableAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    getTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
  public static native void    openTransactionCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final Transaction arg3 );
}
