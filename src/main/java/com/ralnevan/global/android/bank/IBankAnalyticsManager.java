/*
 * Declares the analytics reporter used by the bank flow. It covers lifecycle calls (start, stop,
 * startVisit), a visit id and a payload setter. It also has one report method per outcome of each
 * step, covering the six transaction operations, receipt handling, and the Iab and Iap purchase
 * steps. The interface extends Serializable, so every implementation must be serializable as well.
 * The nested MobaIabAckValid event builds its JSON payload from an order id and a timestamp.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.internal.RevenueEvent;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.util.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public interface IBankAnalyticsManager extends Serializable {
	public void start();

	public void stop();

	public void startVisit();

	public boolean isReplay();

	/**
	 * BankCreditItem.getItems passes this id to the client factory when it builds the items
	 * request.
	 */
	public String getStorVisitId();

	public void setPayloadJson(JSONObject payloadJson);

	public void reportBankNeedMobaDlgShow();

	public void reportBankNeedMobaSentToBank();

	public void reportBankRalnevanHomeBankClick();

	public void reportBankBalanceButtonClick();

	/**
	 * Create reports are keyed by item id, with the transaction id added on Ok and Fail. Reports
	 * for later steps take only the transaction id, and their Fail variants add an error message
	 * before the detail string.
	 */
	public void reportCreateTransactionOk(String itemIdString,
			String ralnevanTranIdString);

	public void reportCreateTransactionFail(String itemIdString,
			String ralnevanTranIdString, String detailString);

	public void reportCreateTransactionCancel(String itemIdString,
			String detailString);

	/**
	 * The locked case also receives the whole BillingItem, not just its id.
	 */
	public void reportCreateTransactionLocked(String itemIdString,
			BillingItem billingItem, String detailString);

	public void reportContinueTransactionOk(String ralnevanTranIdString,
			String detailString);

	public void reportContinueTransactionFail(String ralnevanTranIdString,
			String errMsgString, String detailString);

	public void reportContinueTransactionCancel(String ralnevanTranIdString,
			String detailString);

	public void reportContinueTransactionLocked(String ralnevanTranIdString);

	public void reportCancelTransactionOk(String ralnevanTranIdString,
			String detailString);

	public void reportCancelTransactionFail(String ralnevanTranIdString,
			String errMsgString, String detailString);

	public void reportOpenTransactionOk(String ralnevanTranIdString,
			String detailString);

	public void reportOpenTransactionFail(String ralnevanTranIdString,
			String errMsgString, String detailString);

	public void reportCloseTransactionOk(String ralnevanTranIdString,
			String detailString);

	public void reportCloseTransactionFail(String ralnevanTranIdString,
			String errMsgString, String detailString);

	public void reportAuthorizeTransactionOk(String ralnevanTranIdString,
			String detailString);

	public void reportAuthorizeTransactionFail(String ralnevanTranIdString,
			String errMsgString, String detailString);

	public void reportReceiptReceived();

	public void reportReceiptSent();

	/**
	 * Each Nil receipt report carries the receipt text as a string.
	 */
	public void reportNgNilReceipt(String receiptString);

	public void reportMobaNilReceipt(String receiptString);

	public void reportNgNilReceipt2(String receiptString);

	public void reportMobaNilReceipt3(String receiptString);

	public void reportMobaNilReceipt2(String receiptString);

	/**
	 * These order reports pass the order date as a Date. MobaIabAckValid below shows how such a
	 * date is turned into text for a payload.
	 */
	public void reportNgIabReceived(String orderidString, Date orderdateDate);

	public void reportMobaIabAckValid(String orderidString, Date orderdateDate);

	public void reportMobaIabAckInvalid(String orderidString,
			Date orderdateDate);

	/**
	 * Consume reports are keyed by purchase token, with one call each for start, failure and
	 * success.
	 */
	public void reportIabConsumeStart(String purchaseTokenString);

	public void reportIabConsumeFail(String purchaseTokenString);

	public void reportIabConsumeSuccess(String purchaseTokenString);

	public void reportMobaIapIntentOk(String orderidString,
			String moba_itemidString, String currencyString, String productidString);

	public void reportMobaIapIntentCncl(String orderidString,
			String moba_itemidString, String currencyString, String productidString);

	public void reportMobaRetryTxn2();

	public void reportMobaIap2Ok();

	public void reportMobaIap2Failed(String detailsString);

	public void reportMobaReceivedTxn();

	public void reportMobaForwardedTxn();

	public void reportMobaForwardedTxn2();

	public void reportMobaForwardedTxnOk();

	public void reportMobaCreditFailed(String detailsString);

	public void reportIapCheckBlg();

	public void reportIapCheckBlgRspHndlrOk();

	public void reportIapCheckBlgRspHndlrFail(String iap_detailsString);

	public void reportIapPurchStateBlgSvc(String iap_detailsString);

	public void reportIapPurchStateRspHndlrFail(String iap_detailsString);

	public void reportIapPurchStateRspHndlrOk(String iap_detailsString);

	public void reportIapNotify(String iap_detailsString);

	public void reportIapNotifyBlgSvc(String iap_detailsString);

	public void reportIapClose();

	public void reportIapShow();

	public void reportIapShowFail(String iap_detailsString);

	public void reportIapReqPurch(String iap_detailsString);

	/**
	 * Order numbers here are longs, unlike the string order ids of the Iab reports above.
	 */
	public void reportIapReqPurchGooglOk(long iap_order);

	public void reportIapReqPurchGooglFail(String iap_detailsString);

	public void reportIapReqPurchRspHndlrOk();

	public void reportIapReqPurchRspHndlrFail(String iap_detailsString);

	public void reportIapReqPurchAnd2PostOk();

	public void reportIapReqPurchAnd2PostFail(String iap_detailsString);

	public void reportIapReqPurchAnd2PreOk();

	public void reportIapReqPurchAnd2PreFail(String iap_detailsString);

	public void reportIapConfReq(long iap_order);

	public void reportIapPurchInfo(long iap_order);

	public void reportIapPurchState(String iap_nonce, String psid, String iap_purchState);

	/**
	 * Amount reports take a whole BankCreditItem, so an implementation can read its SKU, price,
	 * value and currency.
	 */
	public void reportIapIntentOk(BankCreditItem iap_amount);

	public void reportIapIntentShow();

	public void reportIapIntentShowFail(String iap_detailsString);

	public void reportIapSuccess(BankCreditItem iap_amount);

	/**
	 * Takes a numeric response code and a separate integer cancellation reason.
	 */
	public void reportIapRespCode(long ri_code, int cancelation_reason);

	public void reportIapRespCodeBlgSvc();

	public void reportIapRespCodeRspHndlrOk();

	public void reportIapRespCodeRspHndlrFail(String iap_detailsString);

	public void reportIapFail(BankCreditItem iap_amount);

	public void reportIapInterest(BankCreditItem iap_amount);

	public void reportIapIntentCncl(BankCreditItem iap_nullAmount);

	public void reportIapRestoreTrans(long iap_order);
	
	/**
	 * Because it is nested in an interface, the class is implicitly public and static and can be
	 * built without any IBankAnalyticsManager instance.
	 */
	@PrivateAPI		
	public class MobaIabAckValid extends RevenueEvent {
		public MobaIabAckValid(String orderid, Date orderts) {
			super("MOBAIABACKVALID");
			try {
				// Sets the inherited payload to an object with "orderid" and "orderts", the time
				// as text in the pattern below. If put throws, the error is logged and payload is
				// not assigned.
				this.payload = new JSONObject().put("orderid", orderid).put(
						"orderts",
						dateFormat.format(orderts));
			} catch (JSONException jEx) {
				Logger.error("MobaIabAckValid", "Error creating JSONObject");
				jEx.printStackTrace();
			}
		}	
		/**
		 * Although it is declared after the constructor, this field is initialized before the
		 * constructor body runs, so dateFormat is ready when the payload is built. Each event owns
		 * its own SimpleDateFormat, so no formatter instance is shared between events.
		 */
		private final DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);		
	};
}
