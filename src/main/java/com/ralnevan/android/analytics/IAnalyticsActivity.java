package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * Defines the methods necessary to support reporting analytics events grouped into
 * application "sessions".  A session is initiated when onResume or onStart are called
 * and ended when onPause or onStop are called.
 */
@PublicAPI
public interface IAnalyticsActivity extends IEventReporter {
  /**
   * Notify an activity that it is now visible to the user.
   */
  void onStart();
  /**
   * Notify an activity that it is no longer visible to the user
   */
  void onStop();
  
  /**
   * Notify an activity that it is in the process of going to the background.
   */
  void onPause();
  
  /**
   * Notify an activity that it is being resumed from the background.
   */
  void onResume();
}
