package com.ralnevan.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.reporter.AdevenReporter;
import com.ralnevan.android.ads.reporter.ChartBoostReporter;
import com.ralnevan.android.ads.reporter.IAdvertiser;
import com.ralnevan.android.ads.reporter.IEventReporter;
import com.ralnevan.android.ads.reporter.IInstallReporter;
import com.ralnevan.android.ads.reporter.ILaunchReporter;
import com.ralnevan.android.ads.reporter.ILifecycleReporter;
import com.ralnevan.android.ads.reporter.ISessionReporter;
import com.ralnevan.android.ads.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts both as the INSTALL_REFERRER receiver and as the static entry point for lifecycle and
 * session hooks. It dispatches each hook to the enabled advertisers that implement the matching
 * reporter interface.
 */
public final class TrackingReceiver extends BroadcastReceiver implements Observer, AdsVersion
{
   public static final String TAG = "TrackingReceiver";
   
   // Allows us to go statically from Intent to instance.
   private static TrackingReceiver mTrackingReceiver = null;
   
   // Used to warn when an integration problem is detected.
   private enum IntegrationMethod { Undetected, Obsolete, Lifecycle };
   /**
    * Set by integrationWaypoint and never reset.
    */
   private static IntegrationMethod mIntegrationMethod = IntegrationMethod.Undetected;
   /**
    * Becomes true on the first configureATL call and is never reset.
    */
   private static boolean mConfigured = false;

   private static boolean mAdvertiserLoggingEnabled = false;
   private static boolean mDebugModeEnabled = false;
   /**
    * Filled only by configureATL. Until then, getAdvertisers returns an empty list and every
    * advertiser counts as disabled. The keys come from a HashMap, so the order in which
    * advertisers are called is unspecified.
    */
   private static final HashMap<Class<? extends IAdvertiser>, Boolean> sAdvertiserStates = new HashMap<Class<? extends IAdvertiser>, Boolean>();
   /**
    * Holds only instances whose configure() returned true. A failed advertiser is not cached, so a
    * fresh instance is created and configured again on the next lookup.
    */
   private static HashMap<Class<? extends IAdvertiser>, IAdvertiser> mCachedAdvertisers = new HashMap<Class<? extends IAdvertiser>, IAdvertiser>();
   
   // These are valid Advertiser Observable attributes.
   private static final List<String> sValidObservableAttributes =
         Arrays.asList("status", "url", "name", "error");

   public interface ICallback
   {
      void onConfigured(int installIntentsReceived,
            boolean adsLibLoggingEnabled,
            boolean advertiserLoggingEnabled);

      void onInstallIntent(int numberOfInstallIntentsReceived);
   }

   private static ICallback mCallback = null;

   /**
    * The system creates a receiver for each broadcast, and each one replaces the static instance
    * used as the advertisers' observer.
    */
   public TrackingReceiver()
   {
      mTrackingReceiver = this;
   }
   
   /**
    * Lazily creates the observer instance when no receiver has been constructed yet. This is
    * unsynchronized.
    */
   protected static TrackingReceiver getInstance()
   {
      if (mTrackingReceiver == null)
      {
         mTrackingReceiver = new TrackingReceiver();
      }
      
      return mTrackingReceiver;
   }

   /**
    * Track an In-App Event.
    * 
    * @param mainActivity The link to the activity from which this call has been made.
    * @param eventName A name for the event.
    * @param eventProperties A hash of property name/values.
    * @param callback Callback passed on to each event reporter.
    */
   protected static void trackEvent(
         Activity mainActivity,
         String eventName,
         HashMap<String, String> eventProperties,
         IEventReporter.ITrackEventCallback callback)
   {
      AtlLogImpl.getInstance().log(
            MessageType.APIEntryPoint,
            TAG,
            "trackEvent()");

      // trackEvent does not configure ATL. Events tracked before configuration reach no
      // advertiser.
      ArrayList<IAdvertiser> advertisers = getAdvertisers(mainActivity, IEventReporter.class);
      for (IAdvertiser advertiser : advertisers)
      {
         if (advertiser instanceof IEventReporter)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.Event,
                  TAG,
                  String.format(
                        Locale.getDefault(),
                        "Sending event %s for %s",
                        eventName,
                        advertiser.getInfoString(false)));
            // Each advertiser is isolated, so one failing does not stop the rest. AtlData is
            // reloaded for every advertiser.
            try
            {
               ((IEventReporter) advertiser).onTrackEvent(
                     eventName,
                     eventProperties,
                     callback,
                     AtlData.load(mainActivity));
            }
            catch (Throwable t)
            {
               AtlLogImpl.getInstance().log(
                     MessageType.GeneralError,
                     TAG,
                     String.format(
                           Locale.getDefault(),
                           "%s threw an exception: %s",
                           advertiser.getInfoString(false),
                           t.toString()));
            }
         }
      }
   }

   private enum LifecycleEvent { onCreate, onStart, onRestart, onResume, onPause, onStop, onDestroy };

   /**
    * The first non-Undetected waypoint fixes the integration method for the life of the process,
    * and Undetected is ignored. Any later call of the other kind logs the problem and throws a
    * RuntimeException into the host app's call. For example, configure() followed by onCreate()
    * throws.
    */
   private static void integrationWaypoint(IntegrationMethod waypoint)
   {
      if (waypoint != IntegrationMethod.Undetected)
      {
         if (mIntegrationMethod == IntegrationMethod.Undetected)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.IntegrationStatus,
                  TAG,
                  "ATL Integration method detected as " + waypoint);
            mIntegrationMethod = waypoint;
         }
         else if (waypoint != mIntegrationMethod)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.IntegrationProblem,
                  TAG,
                  "Found mix of ATL integration methods. " +
                  "Please choose only one, preferably the lifecycle-based one.");
            throw new RuntimeException(
                  "Found mix of ATL integration methods. " +
                  "Please choose only one, preferably the lifecycle-based one.");
         }
      }
   }

   /**
    * This is to be called from the onCreate method of application's Activity
    * to launch ATL: configures ATL if needed, tracks the app launch and
    * forwards the onCreate lifecycle event.
    * @param mainActivity Must be set to the Activity calling this.
    *        ATL needs to be linked to that Activity's context.
    */
   public static void onCreate(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onCreate()");
      // The waypoint check comes before configureATL, so a mixed integration throws before any
      // configuration or tracking happens.
      integrationWaypoint(IntegrationMethod.Lifecycle);
      configureATL(mainActivity);
      // When this runs from Activity.onCreate on the UI thread, the launch reporters are posted to
      // the main looper and cannot run before this method returns. So they load AtlData after the
      // launch counter below has been incremented and saved.
      onAppLaunch(mainActivity, mainActivity.getIntent());
      onLifecycleEvents(mainActivity, LifecycleEvent.onCreate);

      // Increment the number of app launches.
      AtlData.load(mainActivity)
            .incNumberOfAppLaunches(1)
            .save(mainActivity);
   }

   /**
    * This is to be called from the onStart method of application's Activity.
    * We notify advertisers that a session has been started and forward the
    * onStart lifecycle event.
    * @param mainActivity Must be set to the Activity calling this.
    *        ATL needs to be linked to that Activity's context.
    */
   public static void onStart(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onStart()");
      integrationWaypoint(IntegrationMethod.Lifecycle);
      // The session is started before the onStart lifecycle event.
      onStartSession(mainActivity, mainActivity.getIntent());
      onLifecycleEvents(mainActivity, LifecycleEvent.onStart);
   }

   public static void onRestart(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onRestart()");
      integrationWaypoint(IntegrationMethod.Lifecycle);
      onLifecycleEvents(mainActivity, LifecycleEvent.onRestart);
   }

   public static void onResume(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onResume()");
      integrationWaypoint(IntegrationMethod.Lifecycle);
      onLifecycleEvents(mainActivity, LifecycleEvent.onResume);
   }

   public static void onPause(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onPause()");
      integrationWaypoint(IntegrationMethod.Lifecycle);
      onLifecycleEvents(mainActivity, LifecycleEvent.onPause);
   }

   /**
    * This is to be called from the onStop method of application's Activity, to tell
    * advertisers that the session has/might end, and to forward the onStop lifecycle event.
    * @param mainActivity Must be set to the Activity calling this.
    *        ATL needs to be linked to that Activity's context.
    */
   public static void onStop(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onStop()");
      integrationWaypoint(IntegrationMethod.Lifecycle);
      // The session is stopped before the onStop lifecycle event.
      onStopSession(mainActivity);
      onLifecycleEvents(mainActivity, LifecycleEvent.onStop);
   }

   public static void onDestroy(Activity mainActivity)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onDestroy()");
      integrationWaypoint(IntegrationMethod.Lifecycle);
      onLifecycleEvents(mainActivity, LifecycleEvent.onDestroy);
   }

   /**
    * Initializes ATL. If the configuration was not done previously,
    * then it will be done here.
    * 
    * @deprecated Replaced by {@link #onCreate}
    * 
    * @param context    The Application Context or an Activity's context.
    * @param ignored1   Ignored.
    * @param ignored2   Ignored.
    * 
    */
   public static void configure(
         Context context,
         boolean ignored1,
         boolean ignored2)
   {
      // Both arguments are ignored. This counts as the obsolete integration method.
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "configure() (deprecated) [obsolete]");
      integrationWaypoint(IntegrationMethod.Obsolete);
      configureATL(context);
   }
   
   /**
    * Initializes ATL. If the configuration was not done previously,
    * then it will be done here.
    * @param context    The Application Context or an Activity's context.
    */
   public static void configure(Context context)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "configure() [obsolete]");
      integrationWaypoint(IntegrationMethod.Obsolete);
      configureATL(context);
   }

   /**
    * This is to be called from the onStart method of application's Activity.
    * We notify advertisers that a session has been started.
    * @param context The context of the application's Activity.
    */
   public static void startSession(Context context, Intent intent)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "startSession() [obsolete]");
      // The obsolete API replays onCreate, onStart and onResume in a single call, after the
      // session start. The lifecycle events are delivered only if the context is an Activity.
      integrationWaypoint(IntegrationMethod.Obsolete);
      onStartSession(context, intent);
      onLifecycleEvents(
            context,
            LifecycleEvent.onCreate,
            LifecycleEvent.onStart,
            LifecycleEvent.onResume);
   }

   /**
    * This is to be called from the onStop method of application's Activity, to tell
    * advertisers that the session has/might end.
    * @param context The context of the application's Activity.
    */
   public static void stopSession(Context context)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "stopSession() [obsolete]");
      // The session is stopped before the replayed onPause, onStop and onDestroy events.
      integrationWaypoint(IntegrationMethod.Obsolete);
      onStopSession(context);
      onLifecycleEvents(
            context,
            LifecycleEvent.onPause,
            LifecycleEvent.onStop,
            LifecycleEvent.onDestroy);
   }
   
   /**
    * This is to be called from the onCreate method of application's Activity to allow
    * any advertisers registered with ATL to track an application launch.
    * @param context The context of the application's Activity.
    * @param intent The Intent which launched the application.
    */
   public static void sendTrackingOnLaunch(Context context, Intent intent)
   {
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "sendTrackingOnLaunch() [obsolete]");
      // Unlike onCreate, this path does not call configureATL. If neither configure() nor an
      // install broadcast has run yet, no launch reporter is registered and only the launch
      // counter changes.
      integrationWaypoint(IntegrationMethod.Obsolete);
      onAppLaunch(context, intent);

      // Increment the number of app launches.
      AtlData.load(context).incNumberOfAppLaunches(1).save(context);
   }

   /**
    * Runs at most once per process. The flag is set before any work, so if a step below throws,
    * configuration is not retried and the remaining steps stay undone. Logging and debug default
    * to off, and each advertiser defaults to on.
    */
   private static void configureATL(Context context)
   {
      if (mConfigured)
      {
         // All done if already configured.
         return;
      }
      mConfigured = true;

      // Handle extended ads lib logging.
      boolean adsLibLogging = Util.getBool(context, "_ads_conf_enableAdsLibLogging", false);
      // This overwrites any earlier enableAdsLibLogging() call. An override only sticks if it is
      // made after configuration.
      AtlLogImpl.getInstance().setAtlLoggingEnabled(adsLibLogging);

      // Advertiser logging setting.
      mAdvertiserLoggingEnabled = Util.getBool(context, "_ads_conf_enableAdvertiserLoggingIfAvailable", false);

      // Debug mode setting.
      mDebugModeEnabled = Util.getBool(context, "_ads_conf_debugMode", false);

      // Add the Advertisers into the map.
      sAdvertiserStates.put(AdevenReporter.class, Util.getBool(context, "_ads_conf_enableAdeven", true));
      // Only these two classes are ever put in the map, so getAdvertisers can return nothing else.
      sAdvertiserStates.put(ChartBoostReporter.class, Util.getBool(context, "_ads_conf_enableChartBoost", true));

      // Log startup information.
      AtlLogImpl.getInstance().log(
            MessageType.Header,
            TAG,
            String.format(
                  Locale.getDefault(),
                  "Ad Tracking Library %s (%s)",
                  VERSION,
                  BUILD));

      if (mDebugModeEnabled)
      {
         AtlLogImpl.getInstance().log(
               MessageType.GeneralWarning,
               TAG,
               "Debug mode is enabled!");
      }

      if (adsLibLogging)
      {
         AtlLogImpl.getInstance().log(
               MessageType.GeneralWarning,
               TAG,
               "ATL extended logging/ads lib logging is enabled!");

      }

      if (mAdvertiserLoggingEnabled)
      {
         AtlLogImpl.getInstance().log(
               MessageType.GeneralWarning,
               TAG,
               "Advertiser logging is enabled!");
      }

      if (mDebugModeEnabled || adsLibLogging || mAdvertiserLoggingEnabled)
      {
         AtlLogImpl.getInstance().log(
               MessageType.GeneralWarning,
               TAG,
               "Be sure to disable the above for production builds!");
      }

      AtlLogImpl.getInstance().log(
            MessageType.Event,
            TAG,
            String.format(
                  Locale.getDefault(),
                  "Configuring for package %s",
                  context.getPackageName()));

      // Present list of advertisers and corresponding states.
      AtlLogImpl.getInstance().log(
            MessageType.ConfigData,
            TAG,
            "Advertisers:");
      // HashMap order, so the listing order can vary.
      for (Class<? extends IAdvertiser> advertiserClass : sAdvertiserStates.keySet())
      {
         AtlLogImpl.getInstance().log(
               MessageType.ConfigData,
               TAG,
               String.format(
                     Locale.getDefault(),
                     "   %c %s",
                     adNetworkIsEnabled(advertiserClass) ? '>' : ' ',
                     advertiserClass.getSimpleName().replace("Reporter", "")));
      }

      checkIntentReceiverSetup(context);

      // Notify our callback of completed configuration.
      if (mCallback != null)
      {
         // Fired only during the one-time configuration. A callback set later never receives
         // onConfigured.
         mCallback.onConfigured(
               AtlData.load(context).getNumberOfInstallIntentsReceived(),
               adsLibLoggingEnabled(),
               mAdvertiserLoggingEnabled);
      }
   }

   private static void onAppLaunch(Context context, Intent intent)
   {
      final ArrayList<IAdvertiser> launchReporters = getAdvertisers(context, ILaunchReporter.class);
      // The background task only posts one Runnable per reporter back to the main looper.
      // Reporters therefore always run on the UI thread, and only after the work currently running
      // there has finished. The advertisers were already created and configured on the calling
      // thread at the line above.
      new AsyncTask<Object, Object, Object>(){
         @Override
         protected Object doInBackground(Object... nothing)
         {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final IAdvertiser advertiser : launchReporters)
            {
               if (advertiser instanceof ILaunchReporter)
               {
                  // Relay this to the application's UI thread.
                  handler.post(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        AtlLogImpl.getInstance().log(
                              MessageType.Event,
                              TAG,
                              String.format(
                                    Locale.getDefault(),
                                    "Sending launch tracking for %s",
                                    advertiser.getInfoString(false)));
                        ILaunchReporter launchReporter = (ILaunchReporter) advertiser;
                        // The Throwable itself is logged here, not only its string form.
                        try
                        {
                           launchReporter.onAppLaunch(context, AtlData.load(context));
                        }
                        catch (Throwable t)
                        {
                           // Report the throwable so we know what errors this may cause in developer apps.
                           AtlLogImpl.getInstance().log(
                                 MessageType.GeneralError,
                                 TAG,
                                 String.format(
                                       Locale.getDefault(),
                                       "%s threw an exception.",
                                       advertiser.getInfoString(false)),
                                       t);
                        }
                     }
                  });
               }
            }
            return null;
         }
      }.execute();
   }

   private static void onStartSession(Context context, Intent intent)
   {
      ArrayList<IAdvertiser> sessionReporters = getAdvertisers(context, ISessionReporter.class);
      for (IAdvertiser advertiser : sessionReporters)
      {
         if (advertiser instanceof ISessionReporter)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.Event,
                  TAG,
                  String.format(
                        Locale.getDefault(),
                        "Start session for %s",
                        advertiser.getInfoString(false)));
            ISessionReporter session = (ISessionReporter) advertiser;
            try
            {
               session.onStartSession(context, AtlData.load(context));
            }
            catch (Throwable t)
            {
               AtlLogImpl.getInstance().log(
                     MessageType.GeneralError,
                     TAG,
                     String.format(
                           Locale.getDefault(),
                           "%s threw an exception: %s",
                           advertiser.getInfoString(false),
                           t.toString()));
            }
         }
      }
   }

   private static void onStopSession(Context context)
   {
      ArrayList<IAdvertiser> sessionReporters = getAdvertisers(context, ISessionReporter.class);
      for (IAdvertiser advertiser : sessionReporters)
      {
         if (advertiser instanceof ISessionReporter)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.Event,
                  TAG,
                  String.format(
                        Locale.getDefault(),
                        "Stop session for %s",
                        advertiser.getInfoString(false)));
            ISessionReporter session = (ISessionReporter) advertiser;
            try
            {
               session.onStopSession(context, AtlData.load(context));
            }
            catch (Throwable t)
            {
               AtlLogImpl.getInstance().log(
                     MessageType.GeneralError,
                     TAG,
                     String.format(
                           Locale.getDefault(),
                           "%s threw an exception: %s",
                           advertiser.getInfoString(false),
                           t.toString()));
            }
         }
      }
   }

   /**
    * Events are delivered to each advertiser in the order given. A Throwable skips that
    * advertiser's remaining events, but the other advertisers still receive all of them. A context
    * that is not an Activity delivers nothing and is only logged.
    */
   private static void onLifecycleEvents(
         Context context,
         LifecycleEvent... lifecycleEvents)
   {
      if (context instanceof Activity)
      {
         Activity activity = (Activity)context;
         ArrayList<IAdvertiser> lifecycleReporters = getAdvertisers(activity, ILifecycleReporter.class);
         for (IAdvertiser advertiser : lifecycleReporters)
         {
            if (advertiser instanceof ILifecycleReporter)
            {
               ILifecycleReporter lifecycle = (ILifecycleReporter) advertiser;
               int i = 0;
               try
               {
                  // Call each lifecycle hook one by one.
                  for (i = 0; i < lifecycleEvents.length; ++i)
                  {
                     AtlLogImpl.getInstance().log(
                           MessageType.Event,
                           TAG,
                           "Call " + lifecycleEvents[i] + " lifecycle event for " + advertiser.getInfoString(false));
                     switch (lifecycleEvents[i])
                     {
                     case onCreate:  lifecycle.onCreate(activity, AtlData.load(activity)); break;
                     case onStart:   lifecycle.onStart(activity, AtlData.load(activity)); break;
                     case onRestart: lifecycle.onRestart(activity, AtlData.load(activity)); break;
                     case onResume:  lifecycle.onResume(activity, AtlData.load(activity)); break;
                     case onPause:   lifecycle.onPause(activity, AtlData.load(activity)); break;
                     case onStop:    lifecycle.onStop(activity, AtlData.load(activity)); break;
                     case onDestroy: lifecycle.onDestroy(activity, AtlData.load(activity)); break;
                     default: break;
                     }
                  }
               }
               catch (Throwable t) // Report the throwable so we know what errors this may cause in developer apps.
               {
                  AtlLogImpl.getInstance().log(
                        MessageType.GeneralError,
                        TAG,
                        String.format(
                              Locale.getDefault(),
                              "%s threw an exception: %s",
                              advertiser.getInfoString(false),
                              t.toString()));
               }
            }
         }
      }
      else
      {
         AtlLogImpl.getInstance().log(
               MessageType.IntegrationProblem,
               TAG,
               "Context to pass to lifecycle event is not an activity.");
      }
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // A broadcast can arrive before any Activity has run, so configuration also happens here. It
      // uses the application context and runs even for intents that are ignored below.
      configureATL(context.getApplicationContext());

      // Handle the intent.
      AtlLogImpl.getInstance().log(
            MessageType.IntegrationPoint,
            TAG,
            "onReceive()");

      // Any other action is ignored after configuration has already run.
      if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
      {
         AtlLogImpl.getInstance().log(
               MessageType.GeneralDebug,
               TAG,
               "Intent received but wasn't INSTALL_REFERRER. Ignoring.");
         return;
      }

      AtlLogImpl.getInstance().log(
            MessageType.Event,
            TAG,
            String.format(
                  Locale.getDefault(),
                  "Install intent was received by %s",
                  context.getApplicationContext().getPackageName()));

      // The counter is incremented even when the referrer extra is missing. It is saved before
      // reporters run, so they and the callback see the new count.
      AtlData data = AtlData.load(context);

      // Increment the number of install intents received.
      data.incNumberOfInstallIntentsReceived(1);

      // Find the referrer.
      String referrer = intent.getStringExtra("referrer");
      // A missing referrer leaves any previously stored referrer unchanged.
      if (referrer == null)
      {
         AtlLogImpl.getInstance().log(
               MessageType.GeneralWarning,
               TAG,
               "Referrer not found in install intent!");
      }
      else
      {
         // Store the new referrer.
         data.setRawInstallReferrer(referrer);
      }
      data.save(context);

      // Pass the Intent on to all advertisers which work with received install intents.
      ArrayList<IAdvertiser> installReporters = getAdvertisers(context,
            IInstallReporter.class);
      for (IAdvertiser advertiser : installReporters)
      {
         if (advertiser instanceof IInstallReporter)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.Event,
                  TAG,
                  String.format(
                        Locale.getDefault(),
                        "Passing install intent on to %s",
                        advertiser.getInfoString(false)));

            IInstallReporter installReporter = (IInstallReporter) advertiser;
            // Unlike the other dispatch loops, this call is not wrapped in try/catch. An exception
            // here leaves onReceive and skips the callback, but the counter and referrer have
            // already been saved.
            installReporter.onReceiveInstallIntent(context, intent, data);
         }
      }

      // Notify our callback
      if (mCallback != null)
      {
         mCallback.onInstallIntent(data.getNumberOfInstallIntentsReceived());
      }
   }

   /**
    * Indicates if the AdNetwork class is enabled by the developer or not.
    * @return true if enabled, false if not.
    */
   private static boolean adNetworkIsEnabled(Class<? extends IAdvertiser> reporter)
   {
      // A class missing from the map counts as disabled.
      boolean enabled = false;
      if (sAdvertiserStates.containsKey(reporter))
         enabled = sAdvertiserStates.get(reporter);
      return enabled;
   }

   /**
    * Called for all advertiser categories. Will create a single instance per advertiser when called.
    * Iterates through list of existing advertiser instances and returns those which meet the criteria
    * given. Returns an empty list if none meet the criteria.
    * @param ctx                Context of the application.
    * @param interfaceClass     Interface class, such as IInstallReporter.class, etc.
    * @return                   Array containing advertiser instances which implement the interface.
    */
   private static ArrayList<IAdvertiser> getAdvertisers(Context ctx, Class<?> interfaceClass)
   {
      // Advertisers are created lazily, one per class, on the first lookup that needs them.
      // Creation needs a no-argument constructor. Any Throwable from creating or configuring an
      // instance is logged, and that advertiser is left out of the result.
      ArrayList<IAdvertiser> advertisers = new ArrayList<IAdvertiser>();
      for (Class<? extends IAdvertiser> advertiserClass: sAdvertiserStates.keySet())
      {
         if (interfaceClass.isAssignableFrom(advertiserClass))
         {
            try
            {
               if (adNetworkIsEnabled(advertiserClass))
               {
                  // This class was enabled. If we've
                  // got a cached instance, then add that one.
                  if (mCachedAdvertisers.containsKey(advertiserClass))
                  {
                     advertisers.add
                           (mCachedAdvertisers.get(advertiserClass));
                  }
                  else
                  {
                     // Seems we just created this class for the first time. Set it up.
                     IAdvertiser newAdvertiser = advertiserClass.newInstance();
                     // The instance receives the logging and debug flags read by configureATL. If
                     // it returns false, it is neither returned nor cached.
                     if (!newAdvertiser.configure
                           (ctx, mAdvertiserLoggingEnabled, mDebugModeEnabled))
                     {
                        // Configure problem. Let someone know.
                        AtlLogImpl.getInstance().log(
                              MessageType.GeneralError,
                              TAG,
                              "Failed to configure " + newAdvertiser.getInfoString(true));
                     }
                     else
                     {
                        AtlLogImpl.getInstance().log(
                              MessageType.Event,
                              TAG,
                              "Configured "
                                    + newAdvertiser.getInfoString(true)
                                    + ((newAdvertiser.isLoggingEnabled()) ?
                                          " with logging enabled." : "."));
                        advertisers.add(newAdvertiser);
                        // The instance is cached and returned before observer registration. If
                        // addObserver throws, the advertiser stays in use but is not observed.
                        mCachedAdvertisers.put(
                              advertiserClass,
                              newAdvertiser);

                        // If we get here, we have an instantiated instance of a
                        // valid Advertiser class. If this implements Observable,
                        // then we'll observe it.
                        if (Observable.class.isAssignableFrom(advertiserClass))
                        {
                           ((Observable)newAdvertiser).addObserver
                           (TrackingReceiver.getInstance());
                        }
                     }
                  }
               }
            }
            // Log the exception since this indicates a bad integration.
            catch (Throwable t)
            {
               AtlLogImpl.getInstance().log(
                     MessageType.IntegrationProblem,
                     TAG,
                     String.format(
                           Locale.getDefault(),
                           "Error creating instance of %s: %s",
                           advertiserClass.getSimpleName(),
                           t.getMessage()),
                     t);
            }
         }
      }
      return advertisers;
   }

   /**
    * Is ATL/ads lib logging enabled?
    * @return true if logging is enabled, false if not.
    */
   public static boolean adsLibLoggingEnabled()
   {
      return AtlLogImpl.getInstance().getAtlLoggingEnabled();
   }

   /**
    * Enables or disables ATL/ads lib logging. Call after {@link #configure(Context)} to override manifest settings.
    */
   public static void enableAdsLibLogging(boolean enabled)
   {
      AtlLogImpl.getInstance().setAtlLoggingEnabled(enabled);
   }

   @Override
   public void update(Observable o, Object arg)
   {
      // The advertiser must notify with a HashMap<String,Object>. Any other argument type throws
      // ClassCastException here, and a null argument throws NullPointerException at entrySet().
      @SuppressWarnings("unchecked")
      HashMap<String,Object> observed = (HashMap<String,Object>)arg;

      // Cycle through the incoming hashmap and log the recognized attributes.
      String className = o.getClass().getSimpleName() + " Observable";
      for (Entry<String, Object> entry : observed.entrySet())
      {
         String attr = entry.getKey();
         // Keys outside the four known attributes are dropped without logging.
         if (!sValidObservableAttributes.contains(attr))
         {
            continue;
         }
         // "error" and "status" get their own message types. "url" and "name" are logged as plain
         // data.
         MessageType msgType = MessageType.RequestResponseData;
         if ("error".equals(attr))
         {
            msgType = MessageType.RequestResponseError;
         }
         else if ("status".equals(attr))
         {
            msgType = MessageType.RequestResponseStatus;
         }
         AtlLogImpl.getInstance().log(
               msgType,
               className,
               String.format(
                     Locale.getDefault(),
                     "%s: %s",
                     attr,
                     entry.getValue()));
      }
   }

   /**
    * Set this before the first onCreate, configure() or install broadcast to receive onConfigured.
    * onInstallIntent fires for every INSTALL_REFERRER broadcast.
    */
   public static void setCallback(ICallback callback)
   {
      mCallback = callback;
   }

   /**
    * Returns the decoded install referrer, or null if none.
    * 
    * @param context an Android Context (required to load the right data)
    * @return decoded referrer (as received if it cannot be decoded), or null (if not set)
    */
   public static String getInstallReferrer(Context context)
   {
      // This only reads saved data, so it works without configuration.
      AtlData data = AtlData.load(context);
      return data.getDecodedInstallReferrer();
   }

   /**
    * Determines if this is the first app launch of the app.
    * 
    * @param context an Android Context (required to load the right data)
    * @return true if this is the first app launch, false if not
    */
   public static boolean isFirstLaunch(Context context)
   {
      // This only reads saved data, so it works without configuration.
      AtlData data = AtlData.load(context);
      return data.isFirstAppLaunch();
   }

   /**
    * Only logs and never throws. Every resolved receiver counts toward primaryReceivers. This
    * class is found as primary when a receiver's name matches it. It is found as secondary when
    * another receiver has a "forward.to." meta-data string naming it.
    */
   private static void checkIntentReceiverSetup(Context context)
   {
      PackageManager pm = context.getPackageManager();
      // Without a PackageManager, the check is skipped silently.
      if (pm != null)
      {
         // Obtain a list of INSTALL_REFERRER receivers set up.
         Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
         // Restricts the query to this app's own receivers.
         intent.setPackage(context.getPackageName());
         List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);

         boolean foundOurReceiverAsPrimary = false;
         boolean foundOurReceiverAsSecondary = false;
         int primaryReceivers = 0;
         String key, candidate;

         // Cycle through
         if (receivers != null && receivers.size() > 0)
         {
            for (ResolveInfo info : receivers)
            {
               if (info != null && info.activityInfo != null && info.activityInfo.name != null)
               {
                  // Found one.
                  ++primaryReceivers;

                  // Is it us?
                  if (info.activityInfo.name.equals(TrackingReceiver.class.getName()))
                  {
                     // Yes, it is us.
                     foundOurReceiverAsPrimary = true;
                  }
                  else
                  {
                     // Nope, it isn't us. Let's look for forward.to. entries.
                     Bundle metaData = info.activityInfo.metaData;
                     if (metaData != null)
                     {
                        // Get a list of the bundle keys so we can sort them.
                        ArrayList<String> keySet = new ArrayList<String>(metaData.keySet());
                        // Sorting only fixes the iteration order, because any matching key sets
                        // the flag.
                        Collections.sort(keySet);
                        for (String keyName : keySet)
                        {
                              key = null;
                              if (keyName.startsWith("forward.to."))
                              {
                                 key = keyName;
                              }
                              if (key != null)
                              {
                                 candidate = metaData.getString(key);
                                 if (candidate != null && candidate.equals(TrackingReceiver.class.getName()))
                                 {
                                    foundOurReceiverAsSecondary = true;
                                 }
                              }
                        }
                     }
                  }
               }
            }
         }

         if (foundOurReceiverAsPrimary)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.IntegrationStatus,
                  TAG,
                  "Found ATL receiver as primary.");
         }
         if (foundOurReceiverAsSecondary)
         {
            AtlLogImpl.getInstance().log(
                  MessageType.IntegrationStatus,
                  TAG,
                  "Found ATL receiver as secondary.");
         }
         if (!foundOurReceiverAsPrimary && !foundOurReceiverAsSecondary)
         {
            // Complain that our receiver hasn't been set up.
            AtlLogImpl.getInstance().log(
                  MessageType.IntegrationProblem,
                  TAG,
                  "Error: INSTALL_REFERRER receiver has not been set in AndroidManifest.xml. Please refer to the documentation to resolve this.");
         }
         // This warns whenever more than one receiver exists, even if one of them is this class.
         if (primaryReceivers > 1)
         {
            // Complain that more than one receiver has been set up.
            AtlLogImpl.getInstance().log(
                  MessageType.IntegrationProblem,
                  TAG,
                  "Warning: More than one INSTALL_REFERRER receiver set in AndroidManifest.xml. Only the one can be present and should be for TrackingReceiver. Please refer to the documentation to resolve this.");
         }
      }
   }
}
