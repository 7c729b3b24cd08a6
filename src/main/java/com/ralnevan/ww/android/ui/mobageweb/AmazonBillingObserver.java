/*
 * Runs one Amazon in-app purchase for a single credit item and reports the result to a callback as
 * a string status code plus a JSON error object. checkPendingPurchase either resends a receipt
 * left in the "amazonBilling" preferences or starts a new purchase request. onPurchaseResponse
 * stores each new receipt there before posting it, so a receipt that is not later cleared is
 * resent on the next check. sendReceipt posts the receipt to the bank credit endpoint; its handler
 * clears the stored receipt on success or on bank error 121 and maps every outcome to a code. In
 * sandbox mode onSdkAvailable also writes the item catalog to a JSON file.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.InventoryImpl;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonStringEntity;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public final class AmazonBillingObserver extends BasePurchasingObserver{

	private Activity activity;
	/**
	 * Built from the constructor's extra map. Its sku is purchased and sent to the bank; its value
	 * and currency appear in the bank comment, and its value also appears in the notification
	 * text.
	 */
	private BankCreditItem creditItem;
	private NgCoreActions.ResultCallback callback;

	public AmazonBillingObserver(Activity activity, HashMap<String, String> extra, NgCoreActions.ResultCallback callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;

		// Missing keys in extra leave the matching fields null; nothing checks them here.
		this.creditItem = new BankCreditItem();
		this.creditItem.setSku(extra.get("sku"));
		this.creditItem.setPrice(extra.get("price"));
		this.creditItem.setValue(extra.get("value"));
		this.creditItem.setCurrency(extra.get("currency"));

		Logger.debug("AmazonIAPObserver", "sku for amazon billing : " + this.creditItem.getSku());
	}

	public void checkPendingPurchase(){
		try {
			SharedPreferences sharedPref = this.activity.getApplicationContext().getSharedPreferences("amazonBilling", Context.MODE_PRIVATE);
			String receiptString = sharedPref.getString("receipt", null);
			JSONObject item = null;
			// An absent or empty string leaves item null, so a new purchase starts. A non-empty
			// stored receipt is resent with fromPurchase false, which reports 205 instead of 200
			// on success.
			if (receiptString != null && receiptString.length() > 0) {
				item = new JSONObject(receiptString);
			}
			if (item != null && item.length() > 0){
				this.sendReceipt(item, false);
			} else {
				// The outcome of this request arrives later through onPurchaseResponse.
				PurchasingManager.initiatePurchaseRequest(this.creditItem.getSku());
			}
		} catch (UnsupportedEncodingException e) {
			this.callback.fail(e);
		} catch (JSONException e) {
			this.callback.fail(e);
		} catch (InvalidCredentialsConfigurationException e) {
			this.callback.fail(e);
		}
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Logger.info("AmazonIAPObserver", "sandboxMode : " + isSandboxMode);

		// Create SDK Tester JSON file
		if (isSandboxMode){
			Logger.info("AmazonIAPObserver", "Getting ASCItem!");
			InventoryImpl.getASCItems(new Service.IGetASCItemsCallback() {
				@Override
				public void onComplete(SimpleAPIStatus status,
						com.ralnevan.global.android.lang.Error error,
						List<ItemData> data) {
					Logger.info("AmazonIAPObserver", "Status : " + status);
					try{
						// Only a successful call with at least one item writes the file; otherwise
						// any existing file is left untouched.
						if (status == SimpleAPIStatus.success && data != null && data.size() > 0) {
							// Create SDK Tester JSON
							Logger.info("AmazonIAPObserver", "Try to create json file for SDKTester");
							JSONObject sdkJSON = new JSONObject();
							// Each item becomes an entry keyed by its id and typed CONSUMABLE, so
							// a duplicate id keeps only the last item's data.
							for (int i = 0; i < data.size(); ++i) {
								ItemData itemData = data.get(i);
								String sku = itemData.getId();
								JSONObject itemJSON = new JSONObject();
								itemJSON.put("itemType", "CONSUMABLE");
								itemJSON.put("price", itemData.getOriginPrice());
								itemJSON.put("title", itemData.getName());
								itemJSON.put("description", itemData.getLongDescription());
								itemJSON.put("smallIconUrl", itemData.getImageUrl());

								sdkJSON.put(sku, itemJSON);
							}

							Logger.info("AmazonIAPObserver", "JSON data : " + sdkJSON.toString());

							// Opened with append false, so each run replaces the whole file at the
							// external storage root.
							File externalFile = new File(Environment.getExternalStorageDirectory(), "amazon.sdktester.json");
							FileOutputStream fOut = new FileOutputStream(externalFile, false);
							OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
							myOutWriter.write(sdkJSON.toString());
							myOutWriter.flush();
							myOutWriter.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, true);
		}
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Logger.debug("AmazonIAPObserver",
				"onPurchaseResponse : " + purchaseResponse.getPurchaseRequestStatus());

		String errorCode = null;
		String message = null;
		JSONObject error = new JSONObject();
		com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

		// Only SUCCESSFUL goes on to the bank. INVALID_SKU reports 402, and every other status
		// reports 404 with a FAILED message.
		if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			JSONObject data = new JSONObject();
			try {
				// These three fields make up the stored receipt; sendReceipt later reads
				// request_id back from it.
				data.put("user_id", purchaseResponse.getUserId());
				data.put("purchase_token", purchaseResponse.getReceipt().getPurchaseToken());
				data.put("request_id", purchaseResponse.getRequestId());

				// Save purchase data to Shared Preference.
				SharedPreferences sharedPref = this.activity.getApplicationContext().getSharedPreferences("amazonBilling", Context.MODE_PRIVATE);
				// The receipt is committed before sendReceipt, so it survives until the bank
				// confirms it, and checkPendingPurchase can pick it up again.
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("receipt", data.toString());
				editor.commit();

				this.sendReceipt(data, true);

			} catch (JSONException e) {
				this.callback.fail(e);
			} catch (UnsupportedEncodingException e) {
				this.callback.fail(e);
			} catch (InvalidCredentialsConfigurationException e) {
				this.callback.fail(e);
			}
		} else if (status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU){
			errorCode = "402";
			message = "Purchase item is not available.";
		} else {
			errorCode = "404";
			message = "PurchaseRequestStatus: FAILED";
		}

		// errorCode stays null on the success path; that outcome is reported by sendReceipt's
		// handler instead.
		if (errorCode != null){
			Logger.debug("AmazonIAPObserver", message);
			try {
				error.put("error", message);
				this.callback.respond(errorCode, error);
			} catch (JSONException e) {
				Logger.info("AmazonIAPObserver", e.getMessage(), e);
				this.callback.fail(e);
			}
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}

	private void sendReceipt(JSONObject data, final boolean fromPurchase) throws JSONException, UnsupportedEncodingException, InvalidCredentialsConfigurationException {

		// Send PurchaseResponse to Bank Server.
		String requestId = data.getString("request_id");
		// getString makes request_id mandatory: a receipt without it throws JSONException to the
		// caller. Each credit covers exactly one unit of the sku.
		JSONObject item = new JSONObject();
		item.put("sku", this.creditItem.getSku());
		item.put("quantity", 1);

		JSONObject body = new JSONObject();
		// For example, sku "gem100", value "100" and currency "USD" give the comment "gem100 - 100
		// USD".
		body.put("comment", this.creditItem.getSku() + " - " + this.creditItem.getValue() + " " + this.creditItem.getCurrency());
		body.put("item", item);
		body.put("receipt", data);
		body.put("os", "Android");
		// storvisitid carries the Amazon request id. The retry count that follows is always 0,
		// even when a stored receipt is resent.
		body.put("storvisitid", requestId);
		// Retry count.
		body.put("retry", 0);

		JsonStringEntity entity = new JsonStringEntity(body.toString());
		// The client comes from a factory keyed by the request id, and the request posts to
		// bank/credit under the app's self data URL for the configured server environment.
		RalnevanHttpClient client = RalnevanImpl.getInstance().newClientFactory(requestId).createClient(2);
		client.setBaseUrl(UrlBuilder.appDataSelfUrl(RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(), RalnevanImpl.getInstance().getAppKey()));
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setMethod("POST");
		httpRequest.setPath("bank/credit");
		httpRequest.setBody(entity);

		BankHttpResponseHandler handler = new BankHttpResponseHandler(client, httpRequest) {

			@Override
			public void onUnexpectedObject(JSONObject json) {
				Logger.debug("RalnevanJsonHttpResponseHandler", "sendReceipt onSuccess " + json.toString());
				JSONObject error = new JSONObject();
				try {
					// The body must hold a boolean success; a missing key throws JSONException,
					// which ends in callback.fail.
					boolean success = json.getBoolean("success");
					if (success) {

						// Manually Send Notification Information to Update
						// Balance.
						NotificationCenter.__private.getInstance().postNotification(
								Notification.__private.create("BalanceUpdate"));

						Context context = RalnevanImpl.getInstance().getApplicationContext();
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The notification shows the app icon and a title resource, with a message
						// resource followed by the credit value. Tapping it opens the app's launch
						// activity, and FLAG_AUTO_CANCEL removes it after the tap.
						android.app.Notification notification = new android.app.Notification(
								context.getApplicationInfo().icon, context.getString(RalnevanResource.getResourceId("ralnevan_bank_notif_title")),
								System.currentTimeMillis());
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, context.getPackageManager()
								.getLaunchIntentForPackage(context.getPackageName()), 0);
						notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
						notification.setLatestEventInfo(
								context,
								context.getApplicationInfo().loadLabel(context.getPackageManager()),
								context.getString(RalnevanResource.getResourceId("ralnevan_bank_notif_message"))
								+ AmazonBillingObserver.this.creditItem.getValue(), contentIntent);

						// The id is read from a string resource and parsed as an integer. Reusing
						// one id makes each purchase notification replace the previous one.
						nm.notify(
								Integer.parseInt(context.getString(RalnevanResource
										.getResourceId("ralnevan_notification_id_purchase_complete"))), notification);

						// Need to clear purchase data after finishing send receipt.
						SharedPreferences sharedPref = AmazonBillingObserver.this.activity.getApplicationContext().getSharedPreferences(
								"amazonBilling", Context.MODE_PRIVATE);
						// clear() empties the whole amazonBilling file, which in this code holds
						// only the receipt key.
						if (sharedPref != null) {
							sharedPref.edit().clear().commit();
						}

						// 200 marks a fresh purchase and 205 a resent pending receipt; both pass
						// an empty error object.
						if (fromPurchase) {
							AmazonBillingObserver.this.callback.respond("200", error);
						} else {
							AmazonBillingObserver.this.callback.respond("205", error);
						}
					} else {
						int errorCode = json.getInt("error");
						// Bank error 121 clears the stored receipt and reports 404 with an empty
						// error object. 122 reports 400 and any other code reports 500; both keep
						// the receipt, so the next checkPendingPurchase resends it.
						if (errorCode == 121) {
							SharedPreferences sharedPref = AmazonBillingObserver.this.activity.getApplicationContext().getSharedPreferences(
									"amazonBilling", Context.MODE_PRIVATE);
							if (sharedPref != null) {
								sharedPref.edit().clear().commit();
							}
							AmazonBillingObserver.this.callback.respond("404", error);
						} else if (errorCode == 122) {
							error.put("error", "Receipt verification is fail.");
							AmazonBillingObserver.this.callback.respond("400", error);
						} else {
							error.put("error", "System error of bank.");
							AmazonBillingObserver.this.callback.respond("500", error);
						}
					}
				} catch (JSONException e) {
					Logger.info("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
					AmazonBillingObserver.this.callback.fail(e);
				}
			}

			@Override
			public void onError(com.ralnevan.global.android.lang.Error tError, JSONObject json) {
				JSONObject error = new JSONObject();
				try {
					// Uses the same mapping as above for 121 and 122, but any other error reports
					// "0" instead of "500".
					if (tError.getCode() == 121) {
						SharedPreferences sharedPref = AmazonBillingObserver.this.activity.getApplicationContext().getSharedPreferences(
								"amazonBilling", Context.MODE_PRIVATE);
						if (sharedPref != null) {
							sharedPref.edit().clear().commit();
						}
						AmazonBillingObserver.this.callback.respond("404", error);
					} else if (tError.getCode() == 122) {
						error.put("error", "Receipt verification is fail.");
						AmazonBillingObserver.this.callback.respond("400", error);
					} else {
						error.put("error", "Bank server error in receipt verification");
						AmazonBillingObserver.this.callback.respond("0", error);
					}
				} catch (JSONException e) {
					Logger.info("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
					AmazonBillingObserver.this.callback.fail(e);
				}
			}
		};

		// Results arrive only through the handler above; sendReceipt itself returns nothing.
		client.execute(httpRequest, handler);
	}

}
