/*
 * Holds the process-wide SDK state behind RalnevanApi as an eagerly created singleton that hands
 * itself to Ralnevan when the class loads. initialize must run first. It stores the application
 * context, builds AppConfig and the SessionStore credentials, and creates the analytics reporter
 * factory, session and "Game" activity. It also starts the heartbeat, requests push registration,
 * installs a default client factory and subscribes to auth notifications that pass login and
 * logout to the reporter. After that, lifecycle callbacks forward to AnalyticsActivityManager and
 * the heartbeat, the static report methods send events through the shared reporter session, and
 * tryReestablishSession rebuilds server tokens from saved credentials.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ralnevan.android.analytics.ErrorEvent;
import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsActivityImpl;
import com.ralnevan.android.analytics.internal.AnalyticsActivityManager;
import com.ralnevan.android.analytics.internal.EventReporterSessionFactory;
import com.ralnevan.android.analytics.internal.GenericErrorEvent;
import com.ralnevan.android.analytics.internal.IEventReporterSession;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.UserAgent;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.analytics.HeartbeatController;
import com.ralnevan.ww.android.analytics.ServiceHeartbeatController;
import com.ralnevan.ww.android.network.ClientFactory;
import com.ralnevan.ww.android.network.DefaultRequestFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.RequestFactory;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Crypt;
import com.ralnevan.ww.android.network.util.JsonStringEntity;
import com.ralnevan.ww.android.network.util.SessionStore;
import com.ralnevan.ww.android.network.util.UrlBuilder;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class RalnevanImpl implements RalnevanApi {

    public final static String TAG = "RalnevanImpl";

    /**
     * Created when the class loads, before the static block below registers it; getInstance always
     * returns this object, and its context and appConfig stay null until initialize runs.
     */
    private static RalnevanImpl instance = new RalnevanImpl();
    private ServerMode serverMode;

    /**
     * Application context from initialize; resource lookups, preferences and the session store all
     * read it, and RalnevanResource.getString returns an empty string while it is null.
     */
    private Context context = null;

    /**
     * Becomes non-null when initialize builds it, and isInitialized tests only this field.
     */
    private com.ralnevan.ww.android.AppConfig appConfig = null;

    /**
     * Static analytics objects that initialize creates only while each is null, so a later
     * initialize call keeps the first factory, session and "Game" activity even if the server mode
     * differs.
     */
    private static EventReporterSessionFactory reporterSessionFactory;
    private static IEventReporterSession eventReporterSession;
    private static IAnalyticsActivity analyticsActivity;
    /**
     * Replaced by a new controller on every initialize, stopped in onPause and started again, or
     * created if missing, in onResume.
     */
    private static HeartbeatController lifecycleReporter;

    /**
     * Source of RequestFactory objects for newClientFactory; initialize installs a default that
     * builds DefaultRequestFactory only when this is still null.
     */
    static private ClientFactory clientFactory;

    static {
        // Runs on first class load, so Ralnevan receives the singleton before any of its instance
        // methods can be reached.
        Ralnevan.setRalnevanImpl(instance);
    }

    @PrivateAPI
    public interface IGetSDKVersionCallback {
        /**
         * Invoked synchronously by the static getSDKVersion overload, always with success, a null
         * error and the version string.
         */
        void onResult(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String sdkVersion);
    }

    @PrivateAPI
    public interface IGetRalnevanVendorIdCallback {
        void onResult(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String ralnevanVendorId);
    }

    @Override
    public void initialize(Activity activity, ServerMode serverMode,
                           String appKey, String appVersion, String consumerKey, String consumerSecret) {

        // Stored first because getSDKVersion on the next line resolves its string through this
        // context; before this assignment the logged version would be empty.
        context = activity.getApplicationContext();

        Logger.info(TAG, "Initializing ralnevan NDK version: " + getSDKVersion());

        // Builds whose distribution resolves to "amazon" use ADM registration; all others look up
        // the advertising id instead.
        if ("amazon".equals(Distribution.resolveDistributionName(context))) {
            // Initialize ADM
            Logger.warn(TAG, "Using ADM!");

            ADM adm = new ADM(context);
            // With no id yet, startRegister begins registration and the id is not available here;
            // an existing id is stored at once through C2DMBaseReceiver.
            if (adm.getRegistrationId() == null) {
                adm.startRegister();
            } else {
                Logger.debug(TAG , "Received registration id:" + adm.getRegistrationId());
                
                C2DMBaseReceiver.__private.storeRegistrationId(context, adm.getRegistrationId());
            }
        } else {
            // Retrieve advertising id
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The AsyncTask is created and executed on the UI thread, as AsyncTask
                    // requires, while the blocking advertising id lookup runs in doInBackground
                    // off the main thread. It finishes after initialize returns, so requests made
                    // before then may go out without the extra user agent.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                                        .getAdvertisingIdInfo(activity
                                                .getApplicationContext());
                                String advertisingID = adInfo.getId();
                                // A null or empty id leaves the user agent unchanged; all three
                                // lookup failures are only logged and do not affect the rest of
                                // initialize.
                                if (advertisingID != null
                                        && advertisingID.length() > 0) {
                                    UserAgent.setExtraUserAgent(advertisingID);
                                }
                            } catch (GooglePlayServicesRepairableException e) {
                                Logger.error(TAG, e.getMessage(), e);
                            } catch (GooglePlayServicesNotAvailableException e) {
                                Logger.error(TAG,

                                        e.getMessage(), e);
                            } catch (IOException e) {
                                Logger.error(TAG, e.getMessage(), e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {

                        }

                    }.execute();

                }
            });
        }

        // Must be assigned before the AppConfig lines below, which read the social and bank URLs
        // through getServerMode.
        this.serverMode = serverMode;

        // From here on isInitialized returns true, even if the analytics setup further down fails.
        appConfig = new com.ralnevan.ww.android.AppConfig();

        appConfig.setAppKey(appKey);
        appConfig.setAppVersion(appVersion);
        appConfig.setSocialServerUrl(getServerMode().getSocialServerUrl());
        appConfig.setBankServerUrl(getServerMode().getBankServerUrl());
        appConfig.setConsumerKey(consumerKey);
        appConfig.setConsumerSecret(consumerSecret);

        // The same consumer credentials also go to the shared SessionStore, which newClientFactory
        // and tryReestablishSession read later.
        SessionStore sessionStore = SessionStore.getInstance(context);
        sessionStore.setConsumerKey(consumerKey);
        sessionStore.setConsumerSecret(consumerSecret);

        try {
            final String gameName = appConfig.getAppKey();
            final String gameVersion = appConfig.getAppVersion();
            final String country = "US";
            final String carrierName = "";
            // Maps the server mode to an analytics target: SANDBOX to sandbox, both staging modes
            // to staging, PRODUCTION to production. Any other mode, such as TESTING, throws
            // InvalidParameterException, which is caught below, so the factory, session and Game
            // activity stay unset and a later newAnalyticsActivityInternal call throws
            // RuntimeException.
            EventReporterSessionFactory.TargetServer env;
            if (RalnevanImpl.getInstance().getServerMode() == ServerMode.SANDBOX)
                env = EventReporterSessionFactory.TargetServer.sandbox;
            else if (RalnevanImpl.getInstance().getServerMode() == ServerMode.SANDBOX_STAGING)
                env = EventReporterSessionFactory.TargetServer.staging;
            else if (RalnevanImpl.getInstance().getServerMode() == ServerMode.PRODUCTION_STAGING)
                env = EventReporterSessionFactory.TargetServer.staging;
            else if (RalnevanImpl.getInstance().getServerMode() == ServerMode.PRODUCTION)
                env = EventReporterSessionFactory.TargetServer.production;
            else
                throw new InvalidParameterException(RalnevanResource.getResourceId("ralnevan_invalid_server_mode"));

            // Built only on the first initialize, capturing that call's target, app key, version
            // and SDK version.
            if (reporterSessionFactory == null)
                reporterSessionFactory = new EventReporterSessionFactory(env,
                        country, gameName, gameVersion,
                        RalnevanImpl.getInstance().getSDKVersion(), carrierName, context);
            // The boot event is reported once, when the shared session is first created.
            if (eventReporterSession == null) {
                eventReporterSession = reporterSessionFactory.createSession("Ralnevan");
                eventReporterSession.report(new GenericErrorEvent("ralnevanBoot"));
            }
            // Relies on the factory built just above, since newAnalyticsActivityInternal throws
            // while it is null.
            if (analyticsActivity == null) {
                analyticsActivity = RalnevanImpl.getInstance().newAnalyticsActivity(
                        "Game");
                analyticsActivity.onStart();
            }
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }

        // A new controller replaces any earlier one on every initialize; the cast requires the
        // stored context to be the Application object.
        lifecycleReporter = new ServiceHeartbeatController((Application) RalnevanImpl.getInstance()
                .getApplicationContext());
        lifecycleReporter.start();

        // Register for push notification
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            // API level 7 and below gets no push registration; above that, a C2DM request is sent
            // only when this package holds the RECEIVE permission.
            Logger.error("C2DMReceiver",
                    "Android API Level needs to be 8 or higher for push notifications to work - disabeling");
        } else if (context.getPackageManager().checkPermission(
                "com.google.android.c2dm.permission.RECEIVE", context.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            // The REGISTER intent targets a fixed package and carries a broadcast PendingIntent
            // identifying this app plus a sender id; the registration result is not handled in
            // this method.
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
            context.startService(registrationIntent);
            Logger.debug("C2DMReceiver", "Started registration intent");
        } else {
            Logger.error("C2DMReceiver", "Expected to have permission com.google.android.c2dm.permission.RECEIVE");
        }

        // Kept when already non-null, so a factory installed before initialize survives it.
        if (clientFactory == null) {
            // Declare default client factory
            clientFactory = new ClientFactory() {

                @Override
                public RequestFactory create(SessionStore store, String sessionId, String bankStoreVisitId,
                                             String clientKey, String clientVersion, String targetEnvEnum) {
                    return new DefaultRequestFactory(store, sessionId, bankStoreVisitId, clientKey, clientVersion,
                            targetEnvEnum);
                }
            };
        }

        // Login, session reestablishment and grade upgrade all pass the stored user id, parsed as
        // a long, and the nickname to the reporter factory. A null or empty id is skipped and a
        // non-numeric one is only logged: "12345" becomes 12345L, while "abc" throws
        // NumberFormatException and is logged.
        AuthNotifications.UserLogin.addObserver(new NotificationCenter.INotificationCenterCallback() {

            @Override
            public void onNotificationReceived(Notification notification) {
                SessionStore sessionStore = SessionStore.getInstance(context);
                if (sessionStore.getUserId() != null && sessionStore.getUserId().length() != 0) {
                    try {
                        long loginUserId = Long.parseLong(sessionStore.getUserId());
                        reporterSessionFactory.onLogin(loginUserId,
                                sessionStore.getNickname());
                    } catch (NumberFormatException e) {
                        Logger.error(TAG,
                                "Cannot parse user Id : "
                                        + sessionStore.getUserId(), e);
                    }
                }
            }
        });

        AuthNotifications.UserLogout.addObserver(new NotificationCenter.INotificationCenterCallback() {

            @Override
            public void onNotificationReceived(Notification notification) {
                // Clears the logged-in user from the reporter factory.
                reporterSessionFactory.onLogout();
            }
        });

        AuthNotifications.UserSessionReestablished
                .addObserver(new NotificationCenter.INotificationCenterCallback() {

                    @Override
                    public void onNotificationReceived(
                            Notification notification) {
                        SessionStore sessionStore = SessionStore
                                .getInstance(context);
                        if (sessionStore.getUserId() != null && sessionStore.getUserId().length() != 0) {
                            try {
                                long loginUserId = Long.parseLong(sessionStore.getUserId());
                                reporterSessionFactory.onLogin(loginUserId,
                                        sessionStore.getNickname());
                            } catch (NumberFormatException e) {
                                Logger.error(TAG,
                                        "Cannot parse user Id : "
                                                + sessionStore
                                                .getUserId(), e);
                            }
                        }
                    }
                });

        AuthNotifications.UserGradeUpgrade
                .addObserver(new NotificationCenter.INotificationCenterCallback() {

                    @Override
                    public void onNotificationReceived(
                            Notification notification) {
                        SessionStore sessionStore = SessionStore.getInstance(context);
                        if (sessionStore.getUserId() != null && sessionStore.getUserId().length() != 0) {
                            try {
                                long loginUserId = Long.parseLong(
                                        sessionStore
                                                .getUserId());
                                reporterSessionFactory.onLogin(loginUserId,
                                        sessionStore.getNickname());
                            } catch (NumberFormatException e) {
                                Logger.error(TAG,
                                        "Cannot parse user Id : "
                                                + sessionStore
                                                .getUserId(), e);
                            }
                        }
                    }
                });

    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        // Pause goes through AnalyticsActivityManager and the heartbeat is stopped until onResume
        // starts it again.
        if (Ralnevan.isInitialized()) {
            AnalyticsActivityManager.getInstance().dispatchPause();
            if (lifecycleReporter != null)
                lifecycleReporter.stop();
        } else {
            Logger.info(TAG, "Ralnevan has not been initialized yet.");
        }
    }

    @Override
    public void onResume() {
        if (Ralnevan.isInitialized()) {
            AnalyticsActivityManager.getInstance().dispatchResume();
            // Creates the heartbeat if it is missing, then starts it on every resume, pairing with
            // the stop in onPause.
            if (lifecycleReporter == null)
                lifecycleReporter = new ServiceHeartbeatController(
                        (Application) RalnevanImpl.getInstance().getApplicationContext());
            lifecycleReporter.start();
        } else {
            Logger.info(TAG, "Ralnevan has not been initialized yet.");
        }
    }

    @Override
    public void onStop() {
        if (Ralnevan.isInitialized()) {
            AnalyticsActivityManager.getInstance().dispatchStop();
        } else {
            Logger.info(TAG, "Ralnevan has not been initialized yet.");
        }

    }

    @Override
    public void onDestroy() {
        if (Ralnevan.isInitialized()) {
            // Destroy dispatches stop, as onStop does, and then ends any running
            // RalnevanWebManager flow through handleResponse with a null response and false.
            AnalyticsActivityManager.getInstance().dispatchStop();
        } else {
            Logger.info(TAG, "Ralnevan has not been initialized yet.");
        }

        if (RalnevanWebManager.isRunning()) {
            RalnevanWebManager.handleResponse(null, false);
        }
    }

    @Override
    public void onRestart() {
        if (Ralnevan.isInitialized()) {
            // Dispatches start again after an earlier stop.
            AnalyticsActivityManager.getInstance().dispatchStart();
        } else {
            Logger.info(TAG, "Ralnevan has not been initialized yet.");
        }

    }

    @Override
    public String getSDKVersion() {
        // Read from a string resource on each call; before initialize stores a context this
        // returns an empty string.
        return RalnevanResource.getString(RalnevanResource.getResourceId("ralnevan_sdkVersion"));
    }

    /**
     * Synchronous: the callback runs before this returns.
     */
    public static void getSDKVersion(IGetSDKVersionCallback callback) {
        callback.onResult(SimpleAPIStatus.success, null, RalnevanImpl.getInstance().getSDKVersion());
    }

    @Override
    public String getAppVersion() {
        // Both app accessors throw NullPointerException before initialize, because appConfig is
        // still null.
        return appConfig.getAppVersion();
    }

    @Override
    public String getAppKey() {
        return appConfig.getAppKey();
    }

    public static RalnevanImpl getInstance() {
        return instance;
    }

    @Override
    public boolean isInitialized() {
        return appConfig != null;
    }

    @Override
    public IAnalyticsActivity newAnalyticsActivity() {
        // An empty name goes through the same path as the named form, so it registers with
        // AnalyticsActivityManager and needs the reporter factory.
        return newAnalyticsActivity("");
    }

    @Override
    public IAnalyticsActivity newAnalyticsActivity(String activityName) {
        return newAnalyticsActivityInternal(activityName);
    }

    @Override
    public ServerMode getServerMode() {
        return serverMode;
    }

    @Override
    public String getRalnevanVendorId() {
        // Returns a per-install id cached in private preferences. The first call hashes a random
        // UUID joined with the current time in milliseconds into a SHA-1 hex string and commits it
        // synchronously. Later calls, including after a process restart, return that stored value
        // until app data is cleared. Needs the context from initialize.
        SharedPreferences ralnevanVendorIdPreference = context
                .getSharedPreferences("RalnevanVendorId", Context.MODE_PRIVATE);

        String mvid = ralnevanVendorIdPreference.getString("MVID", null);
        Logger.debug(TAG, "Preference MVID : " + mvid);
        if (mvid == null) {
            mvid = Crypt.sha1Hex(UUID.randomUUID().toString()
                    + Calendar.getInstance().getTimeInMillis());
            Logger.debug(TAG, "Generate MVID : " + mvid);
            SharedPreferences.Editor prefEditor = context.getSharedPreferences(
                    "RalnevanVendorId", Context.MODE_PRIVATE).edit();
            prefEditor.putString("MVID", mvid);
            prefEditor.commit();
        }
        return mvid;
    }

    public static void getRalnevanVendorId(IGetRalnevanVendorIdCallback callback) {
        // Synchronous, always reporting success with a null error.
        callback.onResult(SimpleAPIStatus.success, null,
                RalnevanImpl.getInstance().getRalnevanVendorId());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates fully to RalnevanWebManager and returns its answer unchanged.
        return RalnevanWebManager.onActivityResult(requestCode, resultCode, data);
    }

    public Context getApplicationContext() {
        return context;
    }

    public static void reportAnalyticsEvent(String gameEventId) {

        // The static reporters use the session created by initialize; a reporting failure is
        // logged, not thrown.
        try {
            eventReporterSession.reportJson(gameEventId);
        } catch (IEventReporter.EventReportException e) {
            Logger.error(TAG, "Event could not be recorded.", e);
        }
    }

    public static void reportGameEvent(String gameEventString, String payloadString, String playerStateString) {
        // Null or empty strings become empty JSON objects, and malformed JSON is logged with
        // nothing reported. For example, payload "" and player state "{\"level\":3}" send an empty
        // payload and a state with level 3.
        try {
            JSONObject payObject = new JSONObject();
            JSONObject psObject = new JSONObject();
            if (payloadString != null && payloadString.length() > 0) {
                payObject = new JSONObject(payloadString);
            }
            if (playerStateString != null && playerStateString.length() > 0) {
                psObject = new JSONObject(playerStateString);
            }
            eventReporterSession.report(new GameEvent(gameEventString, payObject,
                    psObject));
        } catch (IEventReporter.EventReportException e) {
            Logger.error(TAG, "Game event could not be recorded", e);
        } catch (JSONException e) {
            Logger.error(TAG, "JSON error when reporting Game event", e);
        }
    }

    public static void reportErrorEvent(String errorEventString) {

        try {
            eventReporterSession.report(new ErrorEvent(errorEventString));
        } catch (IEventReporter.EventReportException e) {
            Logger.error(TAG, "Error event could not be recorded", e);
        }
    }

    public Context getContext() {
        return context;
    }

    public com.ralnevan.ww.android.AppConfig getAppConfig() {
        return appConfig;
    }

    public RequestFactory newClientFactory(String bankStoreVisitId) {
        // Builds a fresh RequestFactory on each call from the shared SessionStore, the analytics
        // session id, the given store visit id (null from the no-argument form), the app key, the
        // app version and the SDK version. clientFactory and the reporter session must already
        // exist.
        return clientFactory.create(SessionStore.getInstance(context), eventReporterSession
                .getSessionId(), bankStoreVisitId, RalnevanImpl.getInstance().getAppKey(),
                RalnevanImpl.getInstance().getAppVersion(), RalnevanImpl.getInstance().getSDKVersion());
    }

    public RequestFactory newClientFactory() {
        return this.newClientFactory(null);
    }

    public IEventReporterSession getRalnevanEventReporter() {
        return eventReporterSession;
    }

    public static AnalyticsActivityImpl newAnalyticsActivityInternal(String name) {
        // Throws until initialize has built the reporter factory; each activity created here is
        // registered with AnalyticsActivityManager, so lifecycle dispatches reach it.
        if (reporterSessionFactory == null)
            throw new RuntimeException("Ralnevan is not fully initialized.");

        AnalyticsActivityImpl analyticsActivityImpl = new AnalyticsActivityImpl(name,
                reporterSessionFactory);
        AnalyticsActivityManager.getInstance().register(analyticsActivityImpl);

        return analyticsActivityImpl;
    }

    public interface SessionCallback {
        public void onSuccess(SessionStore sessionStore);

        public void onFailure();
    }

    /**
     * Logs in again at the session endpoint and stores the new tokens; initialize must have run.
     * The old tokens and cookie are cleared and saved before any request, so a failed attempt
     * leaves the store without them.
     */
    public void tryReestablishSession(final SessionCallback callback) throws JSONException,
            InvalidCredentialsConfigurationException {
        final SessionStore sessionStore;
        String gamerTag = MBUUser.loadNickname(context);
        String password = MBUUser.loadPassword(context);

        sessionStore = SessionStore.getInstance(context);
        // Captured before the clearing below so it can serve as a fallback credential.
        String authToken = sessionStore.getAuthToken();
        sessionStore.setAuthToken("");
        sessionStore.setOauthToken("");
        sessionStore.setOauthSecret("");
        sessionStore.setOauth2Token("");
        sessionStore.setCookie("");
        sessionStore.save(context);

        JSONObject params = new JSONObject();
        params.put("id", "mvid:" + RalnevanImpl.getInstance().getRalnevanVendorId());
        params.put("device_type", android.os.Build.MODEL);
        params.put("os_version", android.os.Build.VERSION.CODENAME + " "
                + android.os.Build.VERSION.RELEASE);
        // getOffset returns milliseconds, so dividing by 1000 gives seconds: a zone five hours
        // behind UTC gives -18000000 / 1000 = -18000.
        params.put("timezone", TimeZone.getDefault().getDisplayName(
                Locale.getDefault())
                + " offset " + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        params.put("locale", Locale.getDefault().toString());

        //Find which credentials to use.
        if (gamerTag != null && password != null && gamerTag.length() > 0 && password.length() > 0) {
            // Nickname and password are used when both are non-empty. Otherwise the saved auth
            // token is sent, and with neither the callback fails at once and no request is made.
            params.put("gamertag", gamerTag);
            params.put("password", password);
        } else {
            boolean authTokenExisted = (authToken != null && authToken.length() > 0);
            if (authTokenExisted)
                params.put("auth_token", authToken);
            else {
                callback.onFailure();
                return;
            }
        }

        RalnevanHttpClient client = newClientFactory().createClient(1);
        client.setBaseUrl(UrlBuilder.sessionUrl(getAppConfig().getEnvironment(), getAppKey()));

        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setPath("session");
        // Rethrown unchecked, so it escapes this method instead of reaching the callback.
        try {
            request.setBody(new JsonStringEntity(params.toString()));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception");
        }

        client.execute(request, new JsonResponseHandler(client) {
            @Override
            public void onJsonResponse(JSONObject response, String cookie) {
                try {
                    // All four tokens must be present: a missing field throws JSONException before
                    // save, and the caller then gets onFailure instead of onSuccess.
                    SessionStore responseStore = SessionStore.getInstance(context);
                    responseStore.setAuthToken(response.getString("auth_token"));
                    responseStore.setOauthToken(response.getString("oauth_token"));
                    responseStore.setOauthSecret(response.getString("oauth_secret"));
                    responseStore.setOauth2Token(response.getString("oauth2_token"));
                    responseStore.setCookie(cookie);
                    responseStore.save(context);
                    callback.onSuccess(responseStore);
                } catch (JSONException e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(com.ralnevan.global.android.lang.Error error, JSONObject errorObject) {
                // Server or transport errors are logged and reported to the caller only through
                // onFailure.
                Logger.error("RalnevanJsonHttpResponseHandler", "session - error", error);
                callback.onFailure();
            }
        });
    }

    /**
     * Both switches change Logger globally and do not need initialize.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    public static void setVerboseLogEnabled(boolean enabled) {
        Logger.setVerboseEnabled(enabled);
    }

}
