/*
 * Routes each social-service request from the Service facade to one of four places: an in-app web
 * screen via RalnevanWebManager, the locally stored session, the balance and inventory helpers, or
 * a direct HTTP call. It answers through the caller's callback. Most web-backed methods build a
 * string map, call RalnevanWebManager.show with an action, and convert the returned
 * DismissableAPIStatus into the status type the caller's callback expects. Work that touches
 * views, overlays or WebView timers is handed to the activity's UI thread with runOnUiThread.
 * checkFacebookStatus is built on syncSocialAccountWithParams, and showBalanceButton is built on
 * getBalanceButton, so changes to the inner method affect both.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.InventoryImpl;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service.Gravity;
import com.ralnevan.global.android.social.common.Service.ICheckFacebookStatusCallback;
import com.ralnevan.global.android.social.common.Service.IExecuteLoginCallback;
import com.ralnevan.global.android.social.common.Service.IExecuteLoginWithParamsCallback;
import com.ralnevan.global.android.social.common.Service.IExecuteLogoutCallback;
import com.ralnevan.global.android.social.common.Service.IGetASCItemsCallback;
import com.ralnevan.global.android.social.common.Service.IGetBalanceButtonCallback;
import com.ralnevan.global.android.social.common.Service.IGetCurrentBalanceCallback;
import com.ralnevan.global.android.social.common.Service.IGetCurrentBalanceDetailsCallback;
import com.ralnevan.global.android.social.common.Service.IGetFacebookIdCallback;
import com.ralnevan.global.android.social.common.Service.IGetSocialAccountCallback;
import com.ralnevan.global.android.social.common.Service.IGiftASCCallback;
import com.ralnevan.global.android.social.common.Service.IPurchaseASCItemCallback;
import com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback;
import com.ralnevan.global.android.social.common.Service.IShowPromotionsCallback;
import com.ralnevan.global.android.social.common.Service.ISyncSocialAccountWithParamsCallback;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.bank.balance.BalanceOverlay;
import com.ralnevan.ww.android.bank.balance.CoinBalanceButton;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.SessionStore;
import com.ralnevan.ww.android.network.util.UrlBuilder;
import com.ralnevan.ww.android.social.community.CommunityButtonController;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager.StatusCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances reach callers through Service's stored implementation, which is filled only when this
 * class is loaded and its static block runs.
 */
@PrivateAPI() public final class ServiceImpl extends SocialBase implements ServiceApi
{
  private static final String TAG = ServiceImpl.class.getSimpleName();

  static
  {
    // One instance is registered as Service's implementation when the class loads. Until then,
    // Service has nothing from this class to forward to.
    Service.setImplementation(new ServiceImpl());
  }
  
  @Override
  public final void executeLogin(final Activity activity, final IExecuteLoginCallback callback)
  {
    // If the SDK is not initialized, the error goes to the callback straight away on the calling
    // thread, and no web screen is opened.
    if (!Ralnevan.isInitialized())
    {
      Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
      callback.onComplete(CancelableAPIStatus.error, error);
    }
    else
    {
      RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {

        @Override
        public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
        {
          // Maps dismiss to cancel, error to error with the web manager's Error, and success to
          // success. Any other status value produces no callback at all. The returned keyValueMap
          // is ignored.
          if (result == DismissableAPIStatus.dismiss)
            callback.onComplete(CancelableAPIStatus.cancel, null);
          else if (result == DismissableAPIStatus.error)
            callback.onComplete(CancelableAPIStatus.error, error);
          else if (result == DismissableAPIStatus.success)
            callback.onComplete(CancelableAPIStatus.success, null);
        }};
      RalnevanWebManager.show(activity, RalnevanWebManager.Action.LOGIN, null, statusCallback);
    }
  }

  @Override
  public final void executeLoginWithParams(final Activity activity, List<String> keyList, List<String> valueList, final IExecuteLoginWithParamsCallback callback)
  {
    if (!Ralnevan.isInitialized())
    {
      Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
      callback.onComplete(CancelableAPIStatus.error, error);
    }
    else
    {
      // keyList and valueList are paired by index, so valueList must be at least as long as
      // keyList or get throws. A repeated key keeps its last value: keys [a, a] with values [1, 2]
      // gives {a=2}.
      HashMap<String, String> keyValueMap = new HashMap<String, String>();
      for (int i = 0; i < keyList.size(); i++)
      {
        keyValueMap.put(keyList.get(i), valueList.get(i));
      }
      RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {

        @Override
        public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
        {
          if (result == DismissableAPIStatus.dismiss)
            callback.onComplete(CancelableAPIStatus.cancel, null);
          else if (result == DismissableAPIStatus.error)
            callback.onComplete(CancelableAPIStatus.error, error);
          else if (result == DismissableAPIStatus.success)
            callback.onComplete(CancelableAPIStatus.success, null);
        }};
      // Uses the same LOGIN action as executeLogin. The only difference is that the built map is
      // passed instead of null.
      RalnevanWebManager.show(activity, RalnevanWebManager.Action.LOGIN, keyValueMap, statusCallback);
    }
  }

  @Override
  public final void executeLogout(final Activity activity, final IExecuteLogoutCallback callback)
  {
    if (!Ralnevan.isInitialized())
    {
      Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
      callback.onComplete(SimpleAPIStatus.error, error);
    }
    else
    {
      RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {

        @Override
        public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
        {
          // SimpleAPIStatus has no cancel value, so closing the logout screen is reported as an
          // error carrying UI_CLOSED.
          if (result == DismissableAPIStatus.error)
            callback.onComplete(SimpleAPIStatus.error, error);
          else if (result == DismissableAPIStatus.success)
            callback.onComplete(SimpleAPIStatus.success, null);
          else if (result == DismissableAPIStatus.dismiss)
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.UI_CLOSED));
        }};
      RalnevanWebManager.show(activity,  RalnevanWebManager.Action.LOGOUT, null, statusCallback);
    }
  }

  @Override
  public final void getCurrentBalanceDetails(int balanceImageMaxSize, final IGetCurrentBalanceDetailsCallback callback)
  {
    // Adapts Balance's callback interface to the public one, passing status, error, balance, both
    // URLs and the currency name through unchanged.
    Balance.getBalanceImage(balanceImageMaxSize, new Balance.IGetCurrentBalanceDetailsCallback(){
      @Override
      public void onResult(SimpleAPIStatus status, Error error, int balance, String imageUrl, String linkUrl,
          String currencyName)
      {
         callback.onComplete(status, error, balance, imageUrl, linkUrl, currencyName);
      }});

  }

  @Override
  public final void openDashboard(final Activity activity)
  {
    // The empty callback means nothing about the dashboard's outcome reaches the caller. Unlike
    // login, there is no initialization check before showing it.
    RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {

      @Override
      public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
      {
      }};
    RalnevanWebManager.show(activity, RalnevanWebManager.Action.COMMUNITY, null, statusCallback);
  }

  @Override
  public final void showUserProfile(final Activity activity, User user)
  {
    // A null user still yields a map, just an empty one, so the PROFILE action is opened without a
    // userId entry.
    HashMap<String, String> map = new HashMap<String, String>();
    if (user != null)
    {
      map.put("userId", user.getId());
    }
    RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {

      @Override
      public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
      {
      }};
    RalnevanWebManager.show(activity, RalnevanWebManager.Action.PROFILE, map, statusCallback);
  }

  @Override
  public final void openBankDialog(final Activity activity)
  {
    StatusCallback statusCallback = new StatusCallback() {

      @Override
      public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
      {
      }};
    RalnevanWebManager.show(activity, RalnevanWebManager.Action.BANK, null, statusCallback);
  }

  @Override
  public final void resume(Activity activity)
  {
    // Hiding is posted to the UI thread. The isCreated check makes resume do nothing when no
    // overlay has been created yet.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (BalanceOverlay.isCreated())
        {
          BalanceOverlay.getInstance().hide();
        }
      }
    });
  }
  
  @Override
  public final void showBalanceButton(final Activity activity, final int ax, final int ay, int width, int height, final IShowBalanceButtonCallback cb)
  {
    // ax and ay are final because the Runnable below captures them. width and height go to
    // getBalanceButton, which clamps them to the screen.
    IGetBalanceButtonCallback callback = new IGetBalanceButtonCallback() {

      @Override
      public void onComplete(final SimpleAPIStatus status, final Error error, final BalanceButton button)
      {
        if (status == SimpleAPIStatus.success)
        {
          // On success, the overlay is created lazily on the UI thread the first time and then
          // shown at (ax, ay) holding the newly built button.
          activity.runOnUiThread(new Runnable(){

            @Override
            public void run()
            {
              if (!BalanceOverlay.isCreated())
              {
                BalanceOverlay.create(activity);
              }
              BalanceOverlay.getInstance().show(activity, ax, ay, button);;
            }});
        }
        // cb is called for every status. When this runs off the UI thread, runOnUiThread only
        // posts the Runnable, so cb can hear success before the overlay is actually shown.
        cb.onComplete(status, error);
      }};
    getBalanceButton(activity, width, height, callback);
  }

  @Override
  public final void start(Activity activity)
  {
    // Hides the community button on the UI thread, only if it has already been initialized.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (CommunityButtonController.isInitialized())
        {
          CommunityButtonController.getInstance().hide();
        }
      }
    });
  }

  @Override
  public final void showMessage(final Activity activity, final Gravity gravity, final String message)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The community button is initialized with the first activity that reaches showMessage.
        // Later calls reuse that instance and only pass their own activity to show.
        if (!CommunityButtonController.isInitialized())
        {
          CommunityButtonController.initialize(activity);
        }        
        CommunityButtonController.getInstance().show(activity, gravity, message);
      }
    });
  }

  @Override
  public final void getBalanceButton(Activity activity, int width, int height, IGetBalanceButtonCallback callback)
  {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Each dimension is clamped to the range [0, screen size]. On a 1080-pixel-wide display, width
    // -5 becomes 0, 2000 becomes 1080 and 300 stays 300.
    width = Math.min(metrics.widthPixels, Math.max(0, width));
    height = Math.min(metrics.heightPixels, Math.max(0, height));
    // A missing or empty OAuth2 token counts as not logged in. In that case the callback gets
    // UNAUTHORIZED and a null button, and no view is built.
    String oauth2Token = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext()).getOauth2Token();
    if (oauth2Token == null || "".equals(oauth2Token))
    {
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.UNAUTHORIZED), null);
    }
    else
    {
      // The button is built and initialized synchronously, so the callback fires before
      // getBalanceButton returns.
      CoinBalanceButton button = new CoinBalanceButton(activity);
      button.initialize(width, height);
      callback.onComplete(SimpleAPIStatus.success, null, button);
    }
  }
  
  @Override
  public final void showPromotions(final Activity activity, List<String> parameters, List<String> values, final IShowPromotionsCallback callback)
  {
    if (!Ralnevan.isInitialized())
    {
      Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
      callback.onComplete(DismissableAPIStatus.error, error);
    }
    else
    {
      // Same index pairing as executeLoginWithParams: values must cover every index of parameters,
      // and a duplicate key keeps its last value.
      HashMap<String, String> keyValueMap = new HashMap<String, String>();
      for (int i = 0; i < parameters.size(); i++)
      {
        keyValueMap.put(parameters.get(i), values.get(i));
      }
      RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {

        @Override
        public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
        {
          // The web status is passed through as-is rather than remapped, and an Error is attached
          // only when that status is error.
          if (result == DismissableAPIStatus.error)
          {
            callback.onComplete(result, error);
          }
          else
          {
            callback.onComplete(result, null);
          }
        }};
      RalnevanWebManager.show(activity, RalnevanWebManager.Action.PROMOTIONS, keyValueMap, statusCallback);
    }
  }
  
  @Override
  public final void getCurrentBalance(final IGetCurrentBalanceCallback callback)
  {
    Balance.BalanceCallback cb = new Balance.BalanceCallback() {
      @Override
      public void onError(Error error)
      {
        callback.onComplete(SimpleAPIStatus.error, error, null, null, 0);
      }

      @Override
      public void onBalance(int balance, String currencyName, String currencyValue)
      {
        // A balance whose currency name equals this literal is refused as PERMISSION_DENIED, with
        // null names and a zero balance, just like a fetch error.
        if (currencyName.equals("MobaCoin"))
        {
          Error error = new Error(ErrorMap.PERMISSION_DENIED);
          callback.onComplete(SimpleAPIStatus.error, error, null, null, 0);
        }
        else
        {
          // The public callback takes currencyName, currencyValue and then balance, which is a
          // different order from onBalance's parameters.
          callback.onComplete(SimpleAPIStatus.success, null, currencyName, currencyValue, balance);
        }
      }};
      Balance.getBalance(cb);
  }
  
  @Override
  public final void getAscItems(IGetASCItemsCallback callback)
  {
    // Delegates entirely. The caller's callback is handed straight to InventoryImpl along with a
    // false flag.
    InventoryImpl.getASCItems(callback, false);
  }
  
  @Override
  public final void purchaseAscItem(final Activity activity, ItemData data, final IPurchaseASCItemCallback callback)
  {
    // The item is flattened into four string entries: sku from getId, value from getPrice, price
    // from getOriginPrice and currency from the origin currency label. Numbers go through
    // String.valueOf, so a price of 100 is sent as "100".
    HashMap<String, String> params = new HashMap<String, String>() ;
    params.put("sku", data.getId());
    params.put("value", String.valueOf(data.getPrice()));
    params.put("price", String.valueOf(data.getOriginPrice()));
    params.put("currency", data.getOriginCurrencyLabel());
    StatusCallback statusCallback = new StatusCallback() {

      @Override
      public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
      {
        // Only error and dismiss are told apart here. Every other status, including any future
        // value, is reported as a successful purchase.
        if (result == DismissableAPIStatus.error)
        {
          callback.onComplete(CancelableAPIStatus.error, error);
        }
        else if (result == DismissableAPIStatus.dismiss)
        {
          callback.onComplete(CancelableAPIStatus.cancel, null);
        }
        else
        {
          callback.onComplete(CancelableAPIStatus.success, null);
        }
      }};
      RalnevanWebManager.show(activity, RalnevanWebManager.Action.PURCHASE, params, statusCallback);
  }
  
  @Override
  public final void getFacebookId(IGetFacebookIdCallback callback)
  {
    // Reads only the locally stored session and makes no network call. An empty or missing user id
    // means no logged-in user, reported as NO_AUTH_TOKEN.
    SessionStore store = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext());
    String userId = store.getUserId();
    if (userId == null || "".equals(userId))
    {
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NO_AUTH_TOKEN), null,  null);
    }
    else
    {
      String fbId = store.getFacebookId();
      // An empty stored Facebook id is normalized to null, so callers see null both when none was
      // stored and when an empty string was. A null id stays null.
      if ("".equals(fbId))
      {
        fbId = null;
      }
      callback.onComplete(SimpleAPIStatus.success, null, userId, fbId);      
    }
  }
  
  @Override
  public final void checkFacebookStatus(Activity activity, final ICheckFacebookStatusCallback callback)
  {
    // Runs the social-account sync screen with one parameter, SOCIAL_ACCOUNT_TYPE=facebook, and
    // reads the answer from the returned pairs.
    List<String> parameters = new ArrayList<String>();
    parameters.add("SOCIAL_ACCOUNT_TYPE");
    List<String> values = new ArrayList<String>();
    values.add("facebook");
    ISyncSocialAccountWithParamsCallback cb = new ISyncSocialAccountWithParamsCallback() {

      @Override
      public void onComplete(SimpleAPIStatus status, Error error, List<String> keyList, List<String> valueList)
      {
        // syncSocialAccountWithParams already reports both a web error and a dismissed screen as
        // error, so both arrive in this branch.
        if (status == SimpleAPIStatus.error)
        {
          callback.onComplete(SimpleAPIStatus.error, error, null, null, null);
        }
        else
        {
          String userId = null;
          String facebookId = null;
          String facebookAccessToken = null;
          // Picks three known keys out of the returned pairs. Keys that are absent leave their
          // value null, and any other keys are ignored. The pairs come from a map's key set, so
          // each key appears at most once.
          for (int i = 0; i < keyList.size(); i++)
          {
            if (keyList.get(i).equals("userId"))
            {
              userId = valueList.get(i);
            }
            else if (keyList.get(i).equals("facebookId"))
            {
              facebookId = valueList.get(i);
            }
            else if (keyList.get(i).equals("facebookAccessToken"))
            {
              facebookAccessToken = valueList.get(i);
            }
          }
          callback.onComplete(SimpleAPIStatus.success, null, userId, facebookId, facebookAccessToken);
        }
      }};
      syncSocialAccountWithParams(activity, parameters, values, cb);
  }
  
  @Override
  public final void giftAsc(final String targetUserId, final IGiftASCCallback callback)
  {
    // A null or empty target is rejected with BAD_REQUEST and a balance of 0, before any HTTP
    // client is created.
    if (targetUserId == null || targetUserId.length() == 0)
    {
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.BAD_REQUEST), 0);                  
      return;
    }
    
    RalnevanHttpClient client = null;
    try
    {
      // A credentials configuration failure is rethrown as an unchecked RuntimeException. It
      // therefore reaches the caller of giftAsc, not the callback.
      client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
    }
    catch (InvalidCredentialsConfigurationException e)
    {
      Logger.v(TAG, "closeTrasaction exception:" + e);
      e.printStackTrace();
      throw new RuntimeException("Credentials are invalid");
    }
    
    // The base URL is built from the configured server environment and the app key. The request
    // path below is appended to it.
    String baseUrl = UrlBuilder.appDataSelfUrl(RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
        Ralnevan.getInstance().getAppKey());
    client.setBaseUrl(baseUrl);

    HttpRequest request = new HttpRequest();
    // A PUT whose path carries the target user id. No body is set on the request here.
    request.setMethod("PUT");
    request.setPath("bank/gift/@app/" + targetUserId);
    // The parsed reply is handled in onUnexpectedObject, and failures in onError. Every path
    // through either one calls the callback exactly once.
    BankHttpResponseHandler handler = new BankHttpResponseHandler(client, request) {

      @Override
      public void onUnexpectedObject(JSONObject response)
      {
        final String TAG = "Service.giftASC";
        String message = TAG + " onSuccess " + response.toString();
        Logger.verbose(TAG, message);
        try
        {
          // The new amount is read first. Only if it parses is a BalanceUpdate notification
          // posted, before the callback, so observers learn of the change. A missing or
          // non-integer amount gives BANK_ERROR_CREDIT_FAIL with -1.
          int balance = response.getInt("amount");
          NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));
          callback.onComplete(SimpleAPIStatus.success, null, balance);
        }
        catch (JSONException e1)
        {
          e1.printStackTrace();
          callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.BANK_ERROR_CREDIT_FAIL, e1), -1);        
        }
      }

      @Override
      public void onError(Error error, JSONObject response)
      {
        final String TAG = "Service.giftASC";
        Logger.e("RalnevanJsonHttpResponseHandler", TAG + " onError " + response);
        // With no response body, the handler's own Error is passed on unchanged, with a balance of
        // -1.
        if (response == null)
        {
          callback.onComplete(SimpleAPIStatus.error, error, -1);
          return;
        }
        try
        {
          // The server's error code and message overwrite the code and both descriptions on the
          // incoming Error. Both fields are read before any setter runs, so {"error":"403"} with
          // no error_msg goes to the catch below and leaves the Error untouched.
          String errorCode = response.getString("error");
          String message = response.getString("error_msg");
          error.setCode(Integer.parseInt(errorCode));
          error.setDescription(message);
          error.setLocalizedDescription(message);
          callback.onComplete(SimpleAPIStatus.error, error, -1);          
        }
        catch (JSONException e1)
        {
          e1.printStackTrace();
          callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.BANK_ERROR_CREDIT_FAIL, e1), -1);
        }
      }};
      // The handler passed here carries every later result back to the callback. Nothing is
      // reported from this method once the request is handed over.
      client.execute(request, handler);
  }
  
  @Override
  public final void stop(final Activity activity)
  {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        // WebView timers are process-wide, so a temporary instance is enough to pause them
        WebView wv = new WebView(activity);
        try {
          // onPause is called through reflection. If lookup or invocation fails, the exception is
          // only printed, and pauseTimers is then skipped because it sits in the same try block.
          Method m = WebView.class.getMethod("onPause");
          m.invoke(wv);
          wv.pauseTimers();
        }catch (Exception e) {
          e.printStackTrace();
        }
        // The temporary WebView is destroyed whether or not the reflective call succeeded, because
        // this line is outside the try block.
        wv.destroy();
      }
    });
  }
  
  @Override
  public final void destroy(final Activity activity)
  {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        // Same pattern as stop, using a throwaway WebView, with onResume and resumeTimers in place
        // of onPause and pauseTimers.
        WebView wv = new WebView(activity);
        try {
          Method m = WebView.class.getMethod("onResume");
          m.invoke(wv);
          wv.resumeTimers();
        }catch (Exception e) {
          e.printStackTrace();
        }
        wv.destroy();
      }
    });
  }
  
  @Override
  public final void getSocialAccount(IGetSocialAccountCallback callback)
  {
    // Answers from the stored session alone. A missing or empty user id is reported as
    // NO_AUTH_TOKEN with null lists.
    SessionStore store = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext());
    String userId = store.getUserId();
    if (userId == null || "".equals(userId))
    {
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NO_AUTH_TOKEN), null, null);
    }
    else
    {
      // userId always comes first. Each later entry is added only when its stored value is
      // non-empty: with just a Play Games id stored, the keys are [userId, playGamePlayerId].
      ArrayList<String> parameters = new ArrayList<String>();
      ArrayList<String> values = new ArrayList<String>();
      parameters.add("userId");
      values.add(userId);
      String facebookId = store.getFacebookId();
      if (facebookId != null && !"".equals(facebookId))
      {
        parameters.add("facebookId");
        values.add(facebookId);
      }
      String facebookAccessToken = store.getFacebookAccessToken();
      if (facebookAccessToken != null && !"".equals(facebookAccessToken))
      {
        parameters.add("facebookAccessToken");
        values.add(facebookAccessToken);
      }
      String playGamePlayerId = store.getPlayGamePlayerId();
      if (playGamePlayerId != null && !"".equals(playGamePlayerId))
      {
        parameters.add("playGamePlayerId");
        values.add(playGamePlayerId);
      }
      callback.onComplete(SimpleAPIStatus.success, null, parameters, values);      
    }
  }
  
  @Override
  public final void syncSocialAccountWithParams(final Activity activity, List<String> parameters, List<String> values, 
      final ISyncSocialAccountWithParamsCallback callback)
  {
    // Null parameters give an empty map. When parameters are given, values must be non-null and at
    // least as long, because entries are paired by index.
    HashMap<String, String> parameterDict = new HashMap<String, String>();
    if (parameters != null)
    {
      for (int i = 0; i < parameters.size(); i++)
      {
        parameterDict.put(parameters.get(i), values.get(i));
      }
    }
    RalnevanWebManager.StatusCallback statusCallback = new StatusCallback() {
  
      @Override
      public void onResult(DismissableAPIStatus result, com.ralnevan.global.android.lang.Error error, HashMap<String, String> keyValueMap)
      {
        if (result == DismissableAPIStatus.error)
        {
          callback.onComplete(SimpleAPIStatus.error, error, null, null);
        }
        else if (result == DismissableAPIStatus.dismiss)
        {
          // A dismissed sync screen is not treated as a cancel. It is reported as SERVER_ERROR
          // with null lists.
          callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_ERROR), null, null);
        }
        else
        {
          // The result map is flattened into paired lists, leaving out the "status" key. Order
          // follows HashMap iteration, so callers must match entries by key, not by position.
          List<String> parameters = new ArrayList<String>();
          List<String> values = new ArrayList<String>();
          for (String key : keyValueMap.keySet())
          {
            if (!"status".equals(key))
            {
              parameters.add(key);
              values.add(keyValueMap.get(key));
            }
          }
          callback.onComplete(SimpleAPIStatus.success, null, parameters, values);
        }
      }
    };
    RalnevanWebManager.show(activity, RalnevanWebManager.Action.SYNC_SOCIAL_ACCOUNT, parameterDict, statusCallback);
  }

  @Override
  public final void openUrl(Activity activity, String name)
  {
    HashMap<String, String> parameterDict = new HashMap<String, String>();
    parameterDict.put("name", name);
    // No status callback is supplied, so the outcome of the opened page is never reported back.
    RalnevanWebManager.show(activity, RalnevanWebManager.Action.CUSTOMER_RELATION, parameterDict, null);
  }
  
  public static final int REQUEST_CODE = 11000;
}
