/*
 * Builds purchase and bank analytics events and reports them through an analytics activity
 * obtained from Ralnevan. Each public report method packs its arguments into a small JSONObject
 * and passes it to reportEvent. reportEvent builds a base payload from isCredit, storvisitid and
 * replay, then merges the payload given to setPayloadJson, then the per-event payload, and reports
 * the result as a RevenueEvent. start and stop bracket a visit: start creates a random visit id
 * when none is set, and stop clears the id and the persistent payload. The private writeObject and
 * readObject hooks save the state fields and create a fresh analytics activity when the object is
 * restored.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.RevenueEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAnalyticsManager implements IBankAnalyticsManager {
  
  private static final long serialVersionUID = 1L;
  /**
   * Shared by every instance; startVisit draws the random bits for visit ids from it.
   */
  private static SecureRandom random = new SecureRandom();
  /**
   * Formats order timestamps for the orderts field; the static block below sets it to UTC.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  private IAnalyticsActivity analytics;
  protected boolean isCredit;
  protected boolean replay;
  protected String storvisitid = null;
  /**
   * Fields merged into every event after the base fields, so they can replace storid, storver,
   * storvisitid or replay; stop resets it to null and writeObject saves it as JSON text.
   */
  JSONObject persistentPayload = null;
  
  static {
    // With a UTC calendar, orderts values are written in UTC whatever the device zone is; for
    // example, an instant at 09:30 in UTC+2 is written as 07:30.
    dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
  }
  
  /**
   * Defaults to credit mode with no visit id, so the first start call creates one.
   */
  public BankAnalyticsManager(boolean replay) {
    init(true, null, replay);
  }
  
  public BankAnalyticsManager(boolean isCredit, String storvisitid, boolean replay) {
    init(isCredit, storvisitid, replay);
  }
  
  public BankAnalyticsManager(boolean isCredit, boolean replay) {
    init(isCredit, null, replay);
  }
  
  @Override
  public String getStorVisitId() {
    return storvisitid;
  }
  
  @Override
  public boolean isReplay() {
    return replay;
  }
  
  /**
   * Each constructor creates and starts its own analytics activity here; readObject creates one
   * again but calls onResume instead.
   */
  protected void init(boolean isCredit, String storvisitid, boolean replay) {
    this.isCredit = isCredit;
    this.storvisitid = storvisitid;
    this.replay = replay;
    analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
    analytics.onStart();
  }
  
  /**
   * Payload fields are applied in three layers, each overriding the one before: the base fields,
   * then persistentPayload, then additionalPayload.
   */
  protected void reportEvent(String event, JSONObject additionalPayload) {
    try {

      // storvisitid is placed into the JSON text as is; ids from startVisit are base-36 digits, so
      // the text always parses.
      String storvisitPart = "";
      if (storvisitid != null) {
        storvisitPart = "\"storvisitid\":\"" + storvisitid + "\"";
      }
  
      JSONObject payload;
      // Example: credit mode with id "k3x" and replay set gives
      // {"storid":"MobacoinBank","storver":1.0,"storvisitid":"k3x","replay":true}; non-credit mode
      // with a null id gives {}.
      if (isCredit) {
        if (storvisitid != null) {
          // The comma is only needed in credit mode, where the visit id follows the storid and
          // storver fields.
          storvisitPart = ", " + storvisitPart;
        }
        payload = new JSONObject("{\"storid\":\"MobacoinBank\", \"storver\":1.0" + storvisitPart + "}");
      } else {
        payload = new JSONObject("{" + storvisitPart + "}");
      }
  
      if (replay) {
        // The replay field is added only when the flag is true; otherwise the key is absent rather
        // than false.
        payload.put("replay", true);
      }
  
      //Merge payload added via setPayloadJson, allowing it to override all other fields except for additionalPayload
      mergeJson(payload, persistentPayload);
      
      //Merge additionalPayload last so that it overrides all fields
      mergeJson(payload, additionalPayload);
      // When there is no analytics activity, the event is built but dropped without a log entry.
      if (analytics != null) {
        analytics.report(new RevenueEvent(event, payload));
      }
    } catch (IEventReporter.EventReportException e) {
      // Reporter and JSON failures are logged and never thrown, so no report method raises an
      // error to its caller.
      Logger.error("BankAnalyticsManager", "Error reporting revenue event:", e);
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating revenue event:", e);
    }
  }
    
  /**
   * Copies each key of override into json and replaces any existing value with the same key. A
   * null override leaves json unchanged. For example, {"a":1,"b":2} merged with {"b":3} becomes
   * {"a":1,"b":3}.
   */
  private static void mergeJson(JSONObject json, JSONObject override) throws JSONException {
    if (override != null) {
      for (@SuppressWarnings("unchecked") Iterator<String> itr = override.keys(); itr.hasNext(); ) {
        String key = itr.next();
        json.put(key, override.get(key));
      }
    }
  }
    
  /**
   * Writes isCredit, storvisitid, the payload text and replay, in that order; readObject must read
   * them back in the same order. The analytics activity is not written.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws IOException {
    out.writeBoolean(isCredit);
    out.writeObject(storvisitid);
    // A JSONObject is stored as its JSON string, and null is stored as null, so readObject can
    // parse it back or keep it null.
    out.writeObject(persistentPayload == null ? null : persistentPayload.toString());
    out.writeBoolean(replay);
  }
        
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
    // The restored object gets a new analytics activity before the fields are read, so events can
    // be reported as soon as deserialization finishes.
    analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
    analytics.onResume();
    isCredit = in.readBoolean();
    storvisitid = (String) in.readObject();
    String payload = (String) in.readObject();
    try {
      persistentPayload = payload == null ? null : new JSONObject(payload);
    } catch (JSONException e) {
      e.printStackTrace();
      throw new IOException("Deserialization failed: " + e.getMessage());
    }
    replay = in.readBoolean();
 }
  
  @Override
  public void setPayloadJson(JSONObject payload) {
    persistentPayload = payload;
  }
        
  @Override
  public void startVisit() {
    // BigInteger(128, random) is uniform over 0 to 2^128−1, so the id is a non-negative base-36
    // string of at most 25 characters; it can be shorter when the leading bits are zero.
    storvisitid = (new BigInteger(128, random).toString(36));
  }
  
  @Override
  public void start() {
    // An id that already exists, whether passed to the constructor or restored, is kept; a new one
    // is drawn only when it is null.
    if (storvisitid == null) {
      startVisit();
    }
    // The IAPSHOW event is reported after the visit id is set, so its payload carries the id.
    if (isCredit) {
      reportIapShow();
    }
  }
  
  @Override
  public void stop() {
    // IAPCLOSE is reported before the fields are cleared, so it still carries the visit id and the
    // persistent payload.
    if (isCredit) {
      reportIapClose();
    }
    persistentPayload = null;
    storvisitid = null;
  }
  
  @Override
  public void reportIapShow() {
    reportEvent("IAPSHOW", null);
  }
  
  @Override
  public void reportIapClose() {
    reportEvent("IAPCLOSE", null);
  }
  
  @Override
  public void reportIapIntentShow() {
    reportEvent("IAPINTENTSHOW", null);
  }
  
  @Override
  public void reportIapIntentShowFail(String err) {
    reportErrorEvent("IAPINTENTSHOWFAIL", err);
  }
    
  @Override
  public void reportIapIntentOk(BankCreditItem item) {
    reportEvent("IAPINTENTOK", buildItemPayload(item));
  }
        
  @Override
  public void reportIapShowFail(String err) {
    reportErrorEvent("IAPSHOWFAIL", err);
  }
  
  /**
   * Returns an empty object when item is null. Returns null when building the object fails, and
   * reportEvent then merges nothing for that event. vcur is always "MobaCoin".
   */
  private static JSONObject buildItemPayload(BankCreditItem item) {
    try {
      // Null item fields are replaced with empty strings so that no key
      // of the new JSONObject carries a null value.
      if (item == null) {
        Logger.warn("BankAnalyticsManager", "No item available for analytics event");
        return new JSONObject();
      } else {
        String itemSku = item.getSku() == null ? "" : item.getSku();
        String itemamt = item.getValue() == null ? "" : item.getValue();
        String amt = item.getPrice() == null ? "" : item.getPrice();
        String cur = item.getCurrency() == null ? "" : item.getCurrency();
        // Example: an item with sku "c100", value "100", price "0.99" and a null currency gives
        // {"sku":"c100","vcur":"MobaCoin","itemamt":"100","amt":"0.99","cur":""}.
        return new JSONObject().put("sku", itemSku).put("vcur", "MobaCoin").put("itemamt", itemamt).put("amt", amt).put("cur", cur);
      }
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
    return null;
  }
  
  @Override
  public void reportIapInterest(BankCreditItem item) {
    reportEvent("IAPINTEREST", buildItemPayload(item));
  }
    
  @Override
  public void reportIapIntentCncl(BankCreditItem item) {
    reportEvent("IAPINTENTCNCL", buildItemPayload(item));
  }
        
  @Override
  public void reportIapSuccess(BankCreditItem item) {
    reportEvent("IAPSUCCESS", buildItemPayload(item));
  }
  
  @Override
  public void reportIapFail(BankCreditItem item) {
    reportEvent("IAPFAIL", buildItemPayload(item));
  }
  
  @Override
  public void reportBankBalanceButtonClick() {
    reportEvent("BANKBALANCEBUTTONCLICK", null);
  }
  
  @Override
  public void reportBankRalnevanHomeBankClick() {
    reportEvent("BANKMOBAGEHOMEBANKCLICK", null);
  }
  
  @Override
  public void reportBankNeedMobaDlgShow() {
    reportEvent("BANKNEEDMOBADLGSHOW", null);
  }
  
  @Override
  public void reportBankNeedMobaSentToBank() {
    reportEvent("BANKNEEDMOBASENTTOBANK", null);
  }
  
  @Override
  public void reportNgIabReceived(String orderId, Date orderts) {
    try {
      // orderts is written with the UTC formatter as yyyy-MM-dd HH:mm:ss; for example, noon UTC on
      // the first day of a year becomes "…-01-01 12:00:00".
      reportEvent("NGIABRECEIVED", new JSONObject().put("orderid", orderId).put("orderts", dateFormat.format(orderts)));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportNgNilReceipt(String err) {
    reportErrorEvent("NGNILRECEIPT", err);
  }
  
  @Override
  public void reportNgNilReceipt2(String err) {
    reportErrorEvent("NGNILRECEIPT2", err);
  }
  
  @Override
  public void reportMobaReceivedTxn() {
    reportEvent("MOBARECEIVEDTXN", null);
  }
  
  @Override
  public void reportMobaForwardedTxn() {
    reportEvent("MOBAFORWARDEDTXN", null);
  }
  
  @Override
  public void reportMobaForwardedTxnOk() {
    reportEvent("MOBAFORWARDEDTXNOK", null);
  }
  
  @Override
  public void reportMobaCreditFailed(String err) {
    reportErrorEvent("MOBACREDITFAILED", err);
  }
  
  @Override
  public void reportMobaRetryTxn2() {
    reportEvent("MOBARETRYTXN2", null);
  }
  
  @Override
  public void reportMobaForwardedTxn2() {
    reportEvent("MOBAFORWARDEDTXN2", null);
  }
  
  @Override
  public void reportMobaIap2Ok() {
    reportEvent("MOBAIAP2OK", null);
  }
  
  @Override
  public void reportMobaIap2Failed(String err) {
    reportErrorEvent("MOBAIAP2FAILED", err);
  }
  
  @Override
  public void reportMobaIabAckValid(String orderId, Date orderts) {
    try {
      reportEvent("MOBAIABACKVALID", new JSONObject().put("orderid", orderId).put("orderts", dateFormat.format(orderts)));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportMobaIabAckInvalid(String orderId, Date orderts) {
    try {
      reportEvent("MOBAIABACKINVALID", new JSONObject().put("orderid", orderId).put("orderts", dateFormat.format(orderts)));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportMobaNilReceipt(String err) {
    reportErrorEvent("MOBANILRECEIPT", err);
  }
  
  @Override
  public void reportMobaNilReceipt2(String err) {
    reportErrorEvent("MOBANILRECEIPT2", err);
  }
  
  @Override
  public void reportMobaNilReceipt3(String err) {
    reportErrorEvent("MOBANILRECEIPT3", err);
  }
  
  @Override
  public void reportMobaIapIntentOk(String payment, String sku, String vcur, String itemamt) {
    try {
      // The caller's vcur is used as is, unlike the item-based events, which always use
      // "MobaCoin".
      reportEvent("MOBAIAPINTENTOK", new JSONObject().put("pymntmd", payment).put("sku", sku).put("vcur", vcur).put("itemamt", itemamt));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportMobaIapIntentCncl(String payment, String sku, String vcur, String itemamt) {
    try {
      reportEvent("MOBAIAPINTENTCNCL", new JSONObject().put("pymntmd", payment).put("sku", sku).put("vcur", vcur).put("itemamt", itemamt));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportOpenTransactionOk(String transactionId, String sku) {
    reportTransactionEvent("OPENTRANSACTIONOK", transactionId, sku);
  }
  
  @Override
  public void reportAuthorizeTransactionOk(String transactionId, String sku) {
    reportTransactionEvent("AUTHORIZETRANSACTIONOK", transactionId, sku);
  }
  
  @Override
  public void reportCancelTransactionOk(String transactionId, String sku) {
    reportTransactionEvent("CANCELTRANSACTIONOK", transactionId, sku);
  }
  
  @Override
  public void reportCloseTransactionOk(String transactionId, String sku) {
    reportTransactionEvent("CLOSETRANSACTIONOK", transactionId, sku);
  }
  
  @Override
  public void reportContinueTransactionOk(String transactionId, String sku) {
    reportTransactionEvent("CONTINUETRANSACTIONOK", transactionId, sku);
  }
  
  @Override
  public void reportCreateTransactionLocked(String transactionId, BillingItem item, String comment) {
    try {
      // A null or empty transaction id leaves out the transactionId key entirely, rather than
      // sending an empty value.
      if (transactionId == null || transactionId.length() <= 0) {
        // The sku comes from the billing item's ItemData id, and falls back to "" when the item or
        // its data is null.
        reportEvent("CREATETRANSACTIONLOCKED", new JSONObject().put("sku", billingItemSku(item)).put("comment", comment));
      } else {
        reportEvent("CREATETRANSACTIONLOCKED", new JSONObject().put("transactionId", transactionId).put("sku", billingItemSku(item)).put("comment", comment));
      }
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }

  @Override
  public void reportCreateTransactionOk(String transactionId, String sku) {
    reportTransactionEvent("CREATETRANSACTIONOK", transactionId, sku);
  }
  

  @Override
  public void reportOpenTransactionFail(String transactionId, String sku, String err) {
    reportTransactionErrorEvent("OPENTRANSACTIONFAIL", transactionId, sku, err);
  }
  
  @Override
  public void reportAuthorizeTransactionFail(String transactionId, String sku, String err) {
    reportTransactionErrorEvent("AUTHORIZETRANSACTIONFAIL", transactionId, sku, err);
  }
  
  @Override
  public void reportCancelTransactionFail(String transactionId, String sku, String err) {
    reportTransactionErrorEvent("CANCELTRANSACTIONFAIL", transactionId, sku, err);
  }
  
  @Override
  public void reportCloseTransactionFail(String transactionId, String sku, String err) {
    reportTransactionErrorEvent("CLOSETRANSACTIONFAIL", transactionId, sku, err);
  }
  
  @Override
  public void reportContinueTransactionLocked(String transactionId) {
    try {
      // Only the transaction id is sent; no sku or error field is included.
      reportEvent("CONTINUETRANSACTIONLOCKED", new JSONObject().put("transactionId", transactionId));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }

  @Override
  public void reportContinueTransactionFail(String transactionId, String sku, String err) {
    reportTransactionErrorEvent("CONTINUETRANSACTIONFAIL", transactionId, sku, err);
  }
  
  @Override
  public void reportCreateTransactionFail(String transactionId, String sku, String err) {
    reportTransactionErrorEvent("CREATETRANSACTIONFAIL", transactionId, sku, err);
  }

  @Override
  public void reportContinueTransactionCancel(String transactionId, String sku) {
    reportTransactionEvent("CONTINUETRANSACTIONCANCEL", transactionId, sku);
  }

  @Override
  public void reportCreateTransactionCancel(String transactionId, String sku) {
    reportTransactionEvent("CREATETRANSACTIONCANCEL", transactionId, sku);
  }
  
  @Override
  public void reportIapPurchState(String msg, String state, String payload) {
    try {
      reportEvent("IAPPURCHSTATE", new JSONObject().put("msg", msg).put("state", state).put("payload", payload));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportIapPurchStateBlgSvc(String msg) {
    reportMsgEvent("IAPPURCHSTATEBLGSVC", msg);
  }
  
  @Override
  public void reportIapPurchStateRspHndlrOk(String msg) {
    reportMsgEvent("IAPPURCHSTATERSPHNDLROK", msg);
  }
  
  @Override
  public void reportIapPurchStateRspHndlrFail(String err) {
    reportErrorEvent("IAPPURCHSTATERSPHNDLRFAIL", err);
  }
  
  @Override
  public void reportIapNotify(String notifyId) {
    // The value is stored under the key "notifyId"; a null notifyId gives an event with no extra
    // field.
    reportKeyValueEvent("IAPNOTIFY", "notifyId", notifyId);
  }
  
  @Override
  public void reportIapNotifyBlgSvc(String msg) {
    reportMsgEvent("IAPNOTIFYBLGSVC", msg);
  }
  
  @Override
  public void reportIapRespCode(long requestId, int responseCodeIndex) {
    try {
      // Both values are stored as JSON numbers, not strings.
      reportEvent("IAPRESPCODE", new JSONObject().put("requestId", requestId).put("responseCodeIndex", responseCodeIndex));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportIapRespCodeBlgSvc() {
    reportEvent("IAPRESPCODEBLGSVC", null);
  }
  
  @Override
  public void reportIapRespCodeRspHndlrOk() {
    reportEvent("IAPRESPCODERSPHNDLROK", null);
  }
  
  @Override
  public void reportIapRespCodeRspHndlrFail(String err) {
    reportErrorEvent("IAPRESPCODERSPHNDLRFAIL", err);
  }
  
  @Override
  public void reportIapCheckBlg() {
    reportEvent("IAPCHECKBLG", null);
  }
  
  @Override
  public void reportIapCheckBlgRspHndlrOk() {
    reportEvent("IAPCHECKBLGRSPHNDLROK", null);
  }
  
  @Override
  public void reportIapCheckBlgRspHndlrFail(String err) {
    reportErrorEvent("IAPCHECKBLGRSPHNDLRFAIL", err);
  }
  
  @Override
  public void reportIapReqPurch(String productId) {
    reportKeyValueEvent("IAPREQPURCH", "productId", productId);
  }
  
  @Override
  public void reportIapReqPurchGooglFail(String err) {
    reportErrorEvent("IAPREQPURCHGOOGLFAIL", err);
  }
  
  @Override
  public void reportIapReqPurchRspHndlrOk() {
    reportEvent("IAPREQPURCHRSPHNDLROK", null);
  }
  
  @Override
  public void reportIapReqPurchRspHndlrFail(String err) {
    reportErrorEvent("IAPREQPURCHRSPHNDLRFAIL", err);
  }
  
  @Override
  public void reportIapReqPurchAnd2PostOk() {
    reportEvent("IAPREQPURCHAND2POSTOK", null);
  }
  
  @Override
  public void reportIapReqPurchAnd2PostFail(String err) {
    reportErrorEvent("IAPREQPURCHAND2POSTFAIL", err);
  }
  
  @Override
  public void reportIapReqPurchAnd2PreOk() {
    reportEvent("IAPREQPURCHAND2PREOK", null);
  }
  
  @Override
  public void reportIapReqPurchAnd2PreFail(String err) {
    reportErrorEvent("IAPREQPURCHAND2PREFAIL", err);
  }
  
  @Override
  public void reportIapReqPurchGooglOk(long requestId) {
    reportRequestIdEvent("IAPREQPURCHGOOGLOK", requestId);
  }
  
  @Override
  public void reportIapConfReq(long requestId) {
    reportRequestIdEvent("IAPCONFREQ", requestId);
  }
  
  @Override
  public void reportIapPurchInfo(long requestId) {
    reportRequestIdEvent("IAPPURCHINFO", requestId);
  }
  
  @Override
  public void reportIapRestoreTrans(long requestId) {
    reportRequestIdEvent("IAPRESTORETRANS", requestId);
  }
  
  /**
   * With org.json, put with a null value removes the key, so a null errorValue gives an event with
   * no err field, not one with "err":null. The same holds for each null argument passed to the
   * helpers below.
   */
  private void reportErrorEvent(String eventName, String errorValue) {
    try {
      reportEvent(eventName, new JSONObject().put("err", errorValue));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  private void reportMsgEvent(String eventName, String msgValue) {
    try {
      reportEvent(eventName, new JSONObject().put("msg", msgValue));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  /**
   * The long id is stored as a JSON number, so values beyond the exact range of a double are kept
   * as they are in the JSON object.
   */
  private void reportRequestIdEvent(String eventName, long requestId) {
    try {
      reportEvent(eventName, new JSONObject().put("requestId", requestId));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  /**
   * Shared by the Ok and Cancel transaction events; the Fail events use
   * reportTransactionErrorEvent, which adds err.
   */
  private void reportTransactionEvent(String eventName, String transactionId, String sku) {
    try {
      reportEvent(eventName, new JSONObject().put("transactionId", transactionId).put("sku", sku));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  private void reportKeyValueEvent(String eventName, String key, String value) {
    try {
      reportEvent(eventName, new JSONObject().put(key, value));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }

  private void reportTransactionErrorEvent(String eventName, String transactionId, String sku, String err) {
    try {
      // The order of keys in the put calls does not matter, because the JSON object has no fixed
      // key order.
      reportEvent(eventName, new JSONObject().put("transactionId", transactionId).put("err", err).put("sku", sku));
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  /**
   * Returns "" for a null item or for null item data. Otherwise it returns data.getId() unchanged,
   * and a null id there drops the sku key through put.
   */
  private static String billingItemSku(BillingItem item) {
    if (item == null) {
      return "";
    } else {
      ItemData data = item.getItem();
      return data == null ? "" : data.getId();
    }
  }
  
  @Override
  public void reportIabConsumeStart(String purchaseJson) {
    try {
      // purchaseJson must be a JSON object whose developerPayload string is itself JSON with an
      // object "i" that holds "d" and "s". For example, developerPayload
      // {"i":{"d":"100","s":"c100"}} gives amt "100" and sku "c100". If any level is missing or
      // malformed, a JSONException is thrown and only logged, and no event is reported.
      JSONObject json = new JSONObject(purchaseJson);
      String payload = json.getString("developerPayload");
      JSONObject itemPayload = new JSONObject(payload).getJSONObject("i");
      reportEvent("IABCONSUMESTART", new JSONObject()
        .put("amt", itemPayload.getString("d"))
        .put("sku", itemPayload.getString("s"))
      );
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportIabConsumeSuccess(String purchaseJson) {
    try {
      // Parses the purchase the same way as reportIabConsumeStart; only the event name differs.
      JSONObject json = new JSONObject(purchaseJson);
      String payload = json.getString("developerPayload");
      JSONObject itemPayload = new JSONObject(payload).getJSONObject("i");
      reportEvent("IABCONSUMESUCCESS", new JSONObject()
        .put("amt", itemPayload.getString("d"))
        .put("sku", itemPayload.getString("s"))
      );
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportIabConsumeFail(String purchaseJson) {
    try {
      // Uses the same parse as the other consume events, so a malformed purchase drops this
      // failure event too, logging it only.
      JSONObject json = new JSONObject(purchaseJson);
      String payload = json.getString("developerPayload");
      JSONObject itemPayload = new JSONObject(payload).getJSONObject("i");
      reportEvent("IABCONSUMEFAIL", new JSONObject()
        .put("amt", itemPayload.getString("d"))
        .put("sku", itemPayload.getString("s"))
      );
    } catch (JSONException e) {
      Logger.error("BankAnalyticsManager", "Error creating JSONObject", e);
    }
  }
  
  @Override
  public void reportReceiptSent() {
    // Carries only the base and persistent fields, because no per-event payload is passed.
    reportEvent("RECEIPTSENT", null);
  }
  
  @Override
  public void reportReceiptReceived() {
    reportEvent("RECEIPTRECEIVED", null);
  }
}
