/*
 * Relays Inventory item lookups to native code. Two proxies store two long values at construction.
 * When onComplete runs, they pass those values with the status, error and result to a static
 * native method; one result is a single ItemData and the other is a List of them.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

public class BankInventoryProxies {
  
  public static class getItemForIdCallback_Proxy implements Inventory.IGetItemForIdCallback {
    private static final String TAG = "getItemForIdCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public getItemForIdCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, ItemData item) {
      BankInventoryProxies.getItemForIdCallback(pCallback, pResult, status, error, item);
    }
    
  }
  
  /**
   * Forwards the whole list as one argument; no per-item conversion happens in Java.
   */
  public static class getItemsForIdsCallback_Proxy implements Inventory.IGetItemsForIdsCallback {
    
    private static final String TAG = "getItemsForIdsCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public getItemsForIdsCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, List<ItemData> items) {
      BankInventoryProxies.getItemsForIdsCallback(pCallback, pResult, status, error, items);
    }
  }
  
  
  /**
   * Parameter order is dlg, arg0, status, error, result, matching the proxies' forwarding order.
   */
  public static native void getItemForIdCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final ItemData arg3 );
  public static native void getItemsForIdsCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final List<ItemData> arg3 );
}
