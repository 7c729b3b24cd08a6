/*
 * Process-wide registry of analytics activities, held through weak references so that registering
 * an activity does not keep it alive. Each dispatch method forwards one lifecycle call to every
 * registered activity that is still reachable. findActivity returns the first such activity of a
 * given class. Cleared references are skipped but never pruned from the list.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.annotations.proguard.PrivateAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@PrivateAPI
public class AnalyticsActivityManager {
  private static AnalyticsActivityManager instance = null;
  
  public static AnalyticsActivityManager getInstance() {
    // The instance is created on the first call, but the constructor is public, so other instances
    // can still exist.
    if (instance == null) instance = new AnalyticsActivityManager();
    return instance;
  }
  
  private ArrayList<WeakReference<IAnalyticsActivity>> activities;
  
  public AnalyticsActivityManager() {
    this.activities = new ArrayList<WeakReference<IAnalyticsActivity>>();
  }
  
  public void register(IAnalyticsActivity activity) {
    this.activities.add(new WeakReference<IAnalyticsActivity>(activity));
  }
  
  public void unregister(IAnalyticsActivity activity) {
    Iterator<WeakReference<IAnalyticsActivity>> iterator = this.activities.iterator();
    while (iterator.hasNext()) {
      IAnalyticsActivity matchActivity = iterator.next().get();
      // Compares by identity and removes only the first matching entry, so an activity registered
      // twice remains registered once.
      if (matchActivity != null && matchActivity == activity) {
        iterator.remove();
        break;
      }
    }
  }
  
  public IAnalyticsActivity findActivity(Class<? extends IAnalyticsActivity> clazz) {
    for (WeakReference<IAnalyticsActivity> ref : this.activities) {
      IAnalyticsActivity activity = ref.get();
      // isInstance also matches subclasses, and list order decides which of several matches is
      // returned.
      if (activity != null && clazz.isInstance(activity)) {
        return activity;
      }
    }
    return null;
  }

  public void dispatchResume() {
    for (WeakReference<IAnalyticsActivity> ref : this.activities) {
      IAnalyticsActivity target = ref.get();
      if (target != null) {
        target.onResume();
      }
    }
  }
  
  public void dispatchPause() {
    for (WeakReference<IAnalyticsActivity> ref : this.activities) {
      IAnalyticsActivity target = ref.get();
      if (target != null) {
        target.onPause();
      }
    }
  }
  
  public void dispatchStart() {
    for (WeakReference<IAnalyticsActivity> ref : this.activities) {
      IAnalyticsActivity target = ref.get();
      if (target != null) {
        target.onStart();
      }
    }
  }
  
  public void dispatchStop() {
    for (WeakReference<IAnalyticsActivity> ref : this.activities) {
      IAnalyticsActivity target = ref.get();
      if (target != null) {
        target.onStop();
      }
    }
  }  
}
