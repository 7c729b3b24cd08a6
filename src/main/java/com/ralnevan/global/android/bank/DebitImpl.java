/*
 * Implements the debit API in two ways. Create and continue open a web purchase page and build an
 * authorized Transaction from the values the page hands back. Get, authorize, cancel, close and
 * open send HTTP requests to the bank debit path and parse the JSON reply. The four state changes
 * share updateTransactionState, which also reports each success or failure to one lazily created
 * analytics manager held in a static field. Invalid arguments are reported through the callback as
 * an invalid-argument error rather than thrown, and loading the class registers an instance with
 * Debit.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.UrlBuilder;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebitImpl implements DebitApi {
	
	static {
		// Runs once, when the class is first initialized, handing a fresh instance to
		// Debit.setImpl; no other code here creates a DebitImpl.
		Debit.setImpl(new DebitImpl());
	}
	
	/**
	 * Shared by every instance and every state-change call; stays null until getAnalyticsManager
	 * first runs.
	 */
	private static IBankAnalyticsManager analyticsManager;
	
	/**
	 * Creates the manager on first use through the default provider with isCredit false and starts
	 * it before returning it; later calls return the same object without starting it again.
	 */
	public static IBankAnalyticsManager getAnalyticsManager() {
		if(analyticsManager == null) {
			analyticsManager = DefaultBankAnalyticsProvider.getInstance().createAnalyticsManager(false /* a debit, not a credit */);
			analyticsManager.start();
		}
		return analyticsManager;
	}
	
    /**
     * Internal result of the web flow: success carries the built Transaction, cancel carries
     * nothing and error carries the Error; the public methods map these to CancelableAPIStatus
     * success, cancel and error.
     */
    public interface TransactionResultCallback {
        void onSuccess(Transaction t);
        void onCancel();
        void onError(Error error);
    }

    /**
     * Starts a new purchase with no transaction id, so the page gets only item and quantity
     * parameters. The campaign is not sent to the page; it becomes the comment of the returned
     * Transaction. A null item is rejected before any UI is shown.
     */
    @Override
    public final void createTransactionForItem(final Activity context, final ItemData item, final int quantity,
            final String campaign, final Debit.ICreateTransactionForItemCallback callback) {
        if (item == null) {
            callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        showDebitWebFlow(context, item, quantity, campaign, null, new TransactionResultCallback() {
            @Override
            public void onSuccess(Transaction t) {
                callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.success, null,  t);
            }
            @Override
            public void onCancel() {
                callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.cancel, null, null);
            }
            @Override
            public void onError(Error error) {
                callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Resumes an existing transaction by reusing the web flow with its id, taking item and
     * quantity from the first billing item only and the comment as campaign. Each missing piece
     * (null transaction, empty id, null or empty item list, null first entry, null item) yields
     * the same invalid-argument error. Example: id t1 with items [(sword, 3), (shield, 1)] shows
     * the page with sword, quantity 3 and transactionId t1; the shield is not passed on.
     */
    @Override
    public final void continueTransaction(final Activity context, final Transaction t, final Debit.IContinueTransactionCallback callback) {
        if (t == null) {
            callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        final String tid = t.getId();
        if ((tid == null) || ("".equals(tid))) {
            callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }

        final String campaign = t.getComment();
        List<BillingItem> items = t.getItems();
        if (items == null || items.size() == 0) {
            callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        BillingItem billingItem = items.get(0);
        if (billingItem == null) {
            callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }

        final ItemData item = billingItem.getItem();
        if (item == null) {
            callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }

        showDebitWebFlow(context, item, billingItem.getQuantity(), campaign, tid, new TransactionResultCallback() {
            @Override
            public void onSuccess(Transaction t) {
                callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.success, null, t);
            }
            @Override
            public void onCancel() {
                callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.cancel, null, null);
            }
            @Override
            public void onError(Error error) {
                callback.onComplete(com.ralnevan.global.android.lang.CancelableAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Builds the page parameters from the item and quantity as text (price 120 and quantity 2
     * become "120" and "2") and adds transactionId only for a non-empty tid. On success the
     * Transaction is assembled locally from the returned transactionId, published and updated
     * values plus the item, quantity and campaign captured here, and is marked STATE_AUTHORIZED
     * without a server call.
     */
    private void showDebitWebFlow(Activity context, final ItemData item, final int quantity, final String campaign,
            String tid, final TransactionResultCallback callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("id", item.getId());
        urlParams.put("name", item.getName());
        urlParams.put("price", String.valueOf(item.getPrice()));
        urlParams.put("quantity", String.valueOf(quantity));
        if ((tid != null) && (!"".equals(tid))) {
            urlParams.put("transactionId", tid);
        }
        RalnevanWebManager.show(context, com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager.Action.DEBIT, urlParams, new RalnevanWebManager.StatusCallback() {
            @Override
            public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> urlParams) {
                if (status == DismissableAPIStatus.dismiss) {
                    callback.onCancel();
                } else if (status == DismissableAPIStatus.error) {
                    callback.onError(error);
                }else if (status == DismissableAPIStatus.success) {
                    // This urlParams is the map the page returned; the callback parameter shadows
                    // the request map built above.
                    String transactionId = urlParams.get("transactionId");
                    String published = urlParams.get("published");
                    String updated = urlParams.get("updated");
                    final Transaction aTransaction = new Transaction();
                    aTransaction.setId(transactionId);
                    aTransaction.setComment(campaign);
                    ArrayList<BillingItem> items = new ArrayList<BillingItem>();
                    BillingItem billingItem = new BillingItem();
                    billingItem.setItem(item);
                    billingItem.setQuantity(quantity);
                    items.add(billingItem);
                    aTransaction.setItems(items);
                    aTransaction.setPublished(published);
                    aTransaction.setUpdated(updated);
                    aTransaction.setState(Transaction.TransactionState.STATE_AUTHORIZED);
                    callback.onSuccess(aTransaction);
                }
            }
        });
    }

    /**
     * Fetches one transaction with a GET on the bank debit path plus a fields list, relative to
     * the app data URL for the configured server environment and app key. A null or empty tid
     * fails at once, a client that cannot be created reports an invalid-credentials error, and a
     * reply that fails to parse reports INVALID_DATA.
     */
    @Override
    public final void getTransaction(String tid, final Debit.IGetTransactionCallback callback) {
        if ((tid == null) || ("".equals(tid))) {
            callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        Logger.debug("DebitImpl", "getTransaction - start");
        String path = "bank/debit/@app/" + tid + "?fields=id,items,comment,state,published,updated";

        RalnevanHttpClient client;
        try {
            // Client creation throws when credentials are not configured; catching it here turns
            // that into a callback error before any request is sent.
            client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error("DebitImpl", "getTransaction exception:" + e, e);
            callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                    new Error(com.ralnevan.global.android.lang.ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e), null);
            return;
        }

        client.setBaseUrl(UrlBuilder.appDataSelfUrl(RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(), Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath(path);
        client.execute(request, new BankHttpResponseHandler(client, request) {
            // The success callback fires only after setFromJson succeeds, so a reply missing
            // state, published or updated ends as INVALID_DATA instead.
            @Override public void onUnexpectedObject(JSONObject response) {
                Logger.debug("RalnevanJsonHttpResponseHandler", "getTransaction - success");
                Transaction ret = new Transaction();
                try {
                    ret.setFromJson(response);
                } catch (JSONException e) {
                    Logger.error("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
                    callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
                            new Error(com.ralnevan.global.android.lang.ErrorMap.INVALID_DATA, e), null);
                    return;
                }
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.success, null, ret);
            }

            @Override public void onError(Error error,	JSONObject errorResponse) {
                Logger.error("RalnevanJsonHttpResponseHandler", "getTransaction - error", error);
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Sends the cancel action; the BalanceUpdate notification is posted only on success and before
     * the caller hears back.
     */
    @Override
    public final void cancelTransaction(Transaction t, final Debit.ICancelTransactionCallback callback) {
        updateTransactionState(t, "cancel", new TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // refresh balance
                NotificationCenter.__private.getInstance()
                        .postNotification(Notification.__private.create("BalanceUpdate"));
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Like cancel but posts no notification; its action word reaches the close branch of the
     * analytics reporting.
     */
    @Override
    public final void closeTransaction(Transaction transaction, final Debit.ICloseTransactionCallback callback) {
        updateTransactionState(transaction, "close", new TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error, error, null);
            }
        });
    }

	/**
	 * Posts the same BalanceUpdate notification as cancel after a successful open.
	 */
	@Override
	public final void openTransaction(Transaction transaction, final Debit.IOpenTransactionCallback callback) {
        updateTransactionState(transaction, "open", new TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // refresh balance
                NotificationCenter.__private.getInstance()
                        .postNotification(Notification.__private.create("BalanceUpdate"));
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error, error, null);
            }
        });
	}

    /**
     * Result of updateTransactionState; it has no cancel case because no UI is involved.
     */
    public interface TransactionCallback {
        void onSuccess(Transaction transaction);
        void onError(Error error);
    }

    private static void updateTransactionState(final Transaction transaction, final String action, final TransactionCallback callback) {
        if (transaction == null) {
            callback.onError(new Error(com.ralnevan.global.android.lang.ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT));
            return;
        }

        Logger.debug("DebitImpl", action + "Transaction - start");
        RalnevanHttpClient client;
        try {
            client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error("DebitImpl", action + "Transaction exception:" + e, e);
            callback.onError(new Error(com.ralnevan.global.android.lang.ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
            return;
        }
        client.setBaseUrl(UrlBuilder.appDataSelfUrl(RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(), Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("PUT");
        request.setPath("bank/debit/@app/" + transaction.getId() + "?state=" + action);
        client.execute(request, new BankHttpResponseHandler(client, request) {
            @Override
			public void onUnexpectedObject(JSONObject json) {
                Logger.verbose("RalnevanJsonHttpResponseHandler", action + "Transaction onSuccess " + (json == null ? "<no response>" : json.toString()));
                Transaction ret = new Transaction();
                try {
                    ret.setFromJson(json);
                    IBankAnalyticsManager analytics = getAnalyticsManager();
                    // The action word picks the event, and any action other than cancel, open or
                    // authorized falls to the close report; since parsing comes first inside the
                    // try, a parse failure skips both the report and the success callback.
                    if ("cancel".equals(action)) analytics.reportCancelTransactionOk(ret.getId(), ret.getComment());
                    else if ("open".equals(action)) analytics.reportOpenTransactionOk(ret.getId(), ret.getComment());
                    else if ("authorized".equals(action)) analytics.reportAuthorizeTransactionOk(ret.getId(), ret.getComment());
                    else analytics.reportCloseTransactionOk(ret.getId(), ret.getComment());
                    callback.onSuccess(ret);
                } catch (JSONException e) {
                    Logger.error("RalnevanJsonHttpResponseHandler", "Parse error", e);
                    callback.onError(new Error(com.ralnevan.global.android.lang.ErrorMap.INVALID_DATA, e));
                }
            }
            @Override
			public void onError(Error error,	JSONObject errorResponse) {
                Logger.error("RalnevanJsonHttpResponseHandler", action + "Transaction error " + (errorResponse == null ? "<no response>" : errorResponse.toString()), error);
                IBankAnalyticsManager analytics = getAnalyticsManager();
                // With no parsed reply, failure events use the id and comment of the transaction
                // passed in and error.getMessage() as the reason.
                if ("cancel".equals(action)) analytics.reportCancelTransactionFail(transaction.getId(), transaction.getComment(), error.getMessage());
                else if ("open".equals(action)) analytics.reportOpenTransactionFail(transaction.getId(), transaction.getComment(), error.getMessage());
                else if ("authorized".equals(action)) analytics.reportAuthorizeTransactionFail(transaction.getId(), transaction.getComment(), error.getMessage());
                else analytics.reportCloseTransactionFail(transaction.getId(), transaction.getComment(), error.getMessage());
                callback.onError(error);
            }
        });
    }

	/**
	 * Uses the action word authorized, which the server receives as state=authorized and the
	 * analytics chain maps to the authorize events; no balance notification is posted.
	 */
	@Override
	public final void authorizeTransaction(Transaction t, final Debit.IAuthorizeTransactionCallback callback) {
        updateTransactionState(t, "authorized", new TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error, error, null);
            }
        });
	}
	
}
