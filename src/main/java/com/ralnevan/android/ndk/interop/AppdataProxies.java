/*
 * Adapts Appdata completion callbacks into native calls. Each nested proxy keeps the two long
 * values it was built with. When onComplete fires, it hands them, together with the status, error
 * and result lists, to a static native method of this class. The native declarations must keep
 * their names and parameter types in step with the native library, since JNI resolves them by
 * class and method name.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Appdata;

import java.util.List;

public class AppdataProxies {
    
  public static class updateEntriesCallback_Proxy implements Appdata.IUpdateEntriesCallback {
    
    private static final String TAG = "updateEntriesCallback_Proxy";
    
    /**
     * Passed unchanged as the first two arguments of the native call, dlg and arg0, on every
     * completion; the proxy itself does nothing else with them.
     */
    private long pCallback;
    private long pResult;
  
    public updateEntriesCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, List<String> updatedKeys) {
      AppdataProxies.updateEntriesCallback(pCallback, pResult, status, error, updatedKeys);
    }
  }
  
  
  /**
   * Unlike the other two proxies, forwards two lists, keys and values, in the order the callback
   * delivered them.
   */
  public static class getEntriesForKeysCallback_Proxy implements Appdata.IGetEntriesCallback {
    
    private static final String TAG = "getEntriesForKeysCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public getEntriesForKeysCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values) {
      AppdataProxies.getEntriesForKeysCallback(pCallback, pResult, status, error, keys, values);
    }
  }
  
  
  public static class deleteEntriesForKeysCallback_Proxy implements Appdata.IDeleteEntriesCallback {
    
    private static final String TAG = "deleteEntriesForKeysCallback_Proxy";
    
    private long pCallback;
    private long pResult;
  
    public deleteEntriesForKeysCallback_Proxy(long callback, long result) {
      this.pCallback = callback;
      this.pResult = result;
    }
  
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, List<String> deletedKeys) {
      AppdataProxies.deleteEntriesForKeysCallback(pCallback, pResult, status, error, deletedKeys);
    }
  }
  
  /**
   * Argument order matches the proxies: pCallback, pResult, status, error, then the result lists.
   */
  public static native void deleteEntriesForKeysCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final List<String> arg3 );
  public static native void getEntriesForKeysCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final List<String> arg3, final List<String> arg4 );
  public static native void updateEntriesCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final List<String> arg3 );
}
