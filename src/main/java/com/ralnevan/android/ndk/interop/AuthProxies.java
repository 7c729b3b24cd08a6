/*
 * Bridges Auth completion callbacks and four session notifications to native code. The three
 * nested proxies store two long values at construction. When onComplete runs, they forward those
 * values, plus the status, error and any result string, to a static native method. Each
 * AddObserver method registers an anonymous observer with the notification center under the given
 * observer value and name; on delivery it calls the matching native Post method with the captured
 * callback value. The matching RemoveObserver unregisters by that same observer value, so add and
 * remove must be given the same number.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Auth;

public class AuthProxies {
  /**
   * Both upgrade completions report a CancelableAPIStatus, which their native declarations mirror
   * as arg1.
   */
  public static class executeUserUpgradeCallback_Proxy implements Auth.IExecuteUserUpgradeCallback
  {
    private static final String TAG = "executeUserUpgradeCallback_Proxy";

    private long pCallback;
    private long pResult;

    public executeUserUpgradeCallback_Proxy(long callback, long result)
    {
      this.pCallback = callback;
      this.pResult = result;
    }

    @Override
    public void onComplete(CancelableAPIStatus status, Error error)
    {
      AuthProxies.executeUserUpgradeCallback(pCallback, pResult, status, error);
    }
  }

  public static class executeUserUpgradeWithParamsCallback_Proxy implements Auth.IExecuteUserUpgradeWithParamsCallback
  {
    private static final String TAG = "executeUserUpgradeWithParamsCallback_Proxy";

    private long pCallback;
    private long pResult;

    public executeUserUpgradeWithParamsCallback_Proxy(long callback, long result)
    {
      this.pCallback = callback;
      this.pResult = result;
    }

    @Override
    public void onComplete(CancelableAPIStatus status, Error error)
    {
      AuthProxies.executeUserUpgradeWithParamsCallback(pCallback, pResult, status, error);
    }
  }

  /**
   * Also forwards the String delivered with the completion as the last native argument.
   */
  public static class authorizeTokenCallback_Proxy implements Auth.IAuthorizeTokenCallback
  {
    private static final String TAG = "authorizeTokenCallback_Proxy";

    private long pCallback;
    private long pResult;

    public authorizeTokenCallback_Proxy(long callback, long result)
    {
      this.pCallback = callback;
      this.pResult = result;
    }

    @Override
    public void onComplete(SimpleAPIStatus status, Error error, String string)
    {
      AuthProxies.authorizeTokenCallback(pCallback, pResult, status, error, string);
    }
  }

  /**
   * The callback value is captured by the anonymous observer and reused for every delivery it
   * receives; the second Post argument is the notif value delivered by the notification center,
   * not the observer value given here.
   */
  public static void MBUserSessionReestablishedNotification_AddObserver
      (final long callback, final long observer, final String name)
  {
    NotificationCenter.__private.addRalnevanObserver(observer, name, new NotificationCenter.__private.IRalnevanNotificationObserverCallback() {
      @Override
      public void onRalnevanNotification(long notif, Object obj) {
        AuthProxies.MBUserSessionReestablishedNotification_Post( callback, notif, obj );
      }
    });
  }

  /**
   * Removes by observer value only; the name given at registration is not needed here.
   */
  public static void MBUserSessionReestablishedNotification_RemoveObserver(long observer)
  {
    NotificationCenter.__private.removeRalnevanObserver(observer);
  }

  /**
   * Same registration pattern as the session-reestablished observer, forwarding to the login Post
   * method.
   */
  public static void MBUserLoginNotification_AddObserver(final long callback, final long observer, final String name)
  {
    NotificationCenter.__private.addRalnevanObserver(observer, name, new NotificationCenter.__private.IRalnevanNotificationObserverCallback() {
      @Override
      public void onRalnevanNotification(long notif, Object obj) {
        AuthProxies.MBUserLoginNotification_Post( callback, notif, obj );
      }
    });
  }

  public static void MBUserLoginNotification_RemoveObserver(long observer)
  {
    NotificationCenter.__private.removeRalnevanObserver(observer);
  }

  /**
   * Same pattern, forwarding to the logout Post method.
   */
  public static void MBUserLogoutNotification_AddObserver(final long callback, final long observer, final String name)
  {
    NotificationCenter.__private.addRalnevanObserver(observer, name, new NotificationCenter.__private.IRalnevanNotificationObserverCallback() {
      @Override
      public void onRalnevanNotification(long notif, Object obj) {
        AuthProxies.MBUserLogoutNotification_Post( callback, notif, obj );
      }
    });
  }

  public static void MBUserLogoutNotification_RemoveObserver(long observer)
  {
    NotificationCenter.__private.removeRalnevanObserver(observer);
  }

  /**
   * Same pattern, forwarding to the grade-upgrade Post method.
   */
  public static void MBUserGradeUpgradeNotification_AddObserver(final long callback, final long observer, final String name)
  {
    NotificationCenter.__private.addRalnevanObserver(observer, name, new NotificationCenter.__private.IRalnevanNotificationObserverCallback() {
      @Override
      public void onRalnevanNotification(long notif, Object obj) {
        AuthProxies.MBUserGradeUpgradeNotification_Post( callback, notif, obj );
      }
    });
  }

  public static void MBUserGradeUpgradeNotification_RemoveObserver(long observer)
  {
    NotificationCenter.__private.removeRalnevanObserver(observer);
  }

  /**
   * Each callback native takes the proxy's two long values first, then the values from onComplete
   * in the same order.
   */
  public static native void executeUserUpgradeCallback(long dlg, final long arg0, final CancelableAPIStatus arg1, Error arg2);
  public static native void executeUserUpgradeWithParamsCallback(long dlg, final long arg0, final CancelableAPIStatus arg1, Error arg2);
  public static native void authorizeTokenCallback( final long dlg, final long arg0, final SimpleAPIStatus arg1, final Error arg2, final String arg3 );
  /**
   * The Post natives receive the captured callback value, the notif value from the notification
   * center and the notification object.
   */
  public static native void MBUserSessionReestablishedNotification_Post(long callback, final long observer, Object notification);
  public static native void MBUserLoginNotification_Post(long callback, final long observer, Object notification);
  public static native void MBUserLogoutNotification_Post(long callback, final long observer, Object notification);
  public static native void MBUserGradeUpgradeNotification_Post(long callback, final long observer, Object notification);
}
