/*
 * Handles the bank's reply to the bank/credit POST for one purchase and drives the last steps
 * through its InAppPurchaseHelper. A reply with success true posts an in-app BalanceUpdate
 * notification, shows a status-bar notification and consumes the purchase. Error code 121 marks
 * the receipt as rejected and still consumes. Code 122 responds "400". Any other code responds
 * "500" from onUnexpectedObject or "0" from onError. When consumption is started, the final
 * response comes from the helper's consumeListener.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.bank.iab.Purchase;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class ReceiptResponseHandler extends BankHttpResponseHandler
{
    final InAppPurchaseHelper helper;
    final Purchase    purchase;

    ReceiptResponseHandler(InAppPurchaseHelper parentHelper, RalnevanHttpClient httpClient, HttpRequest httpRequest,
                           Purchase proPurchase)
    {
        // The client and request go to BankHttpResponseHandler; this class only keeps the helper
        // and the purchase to consume.
        super(httpClient, httpRequest);
        this.helper   = parentHelper;
        this.purchase = proPurchase;
    }

    @Override
    public final void onUnexpectedObject(final JSONObject obj)
    {
        Logger.debug("RalnevanJsonHttpResponseHandler", "sendReceipt onSuccess " + obj.toString());
        final JSONObject response = new JSONObject();
        try
        {
            // getBoolean throws JSONException when "success" is missing or not a boolean, which
            // ends in callback.fail.
            if (obj.getBoolean("success"))
            {
                // Tells in-app listeners that the balance changed, before the system notification
                // is shown.
                NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));

                Context ctx = RalnevanImpl.getInstance().getApplicationContext();

                // generate notification on the top of screen
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                android.app.Notification notification = new android.app.Notification(ctx.getApplicationInfo().icon, ctx.getString(RalnevanResource.getResourceId("ralnevan_bank_notif_title")),
                                System.currentTimeMillis());
                String packageName = ctx.getPackageName();
                PackageManager pkgm = ctx.getPackageManager();
                // The launch intent opens the app when the notification is tapped, and
                // FLAG_AUTO_CANCEL removes the notification after the tap.
                Intent intent = pkgm.getLaunchIntentForPackage(packageName);
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
                notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
                // The message resource text is followed by the credit item's value, so a value of
                // "100" is appended as "100".
                notification.setLatestEventInfo(ctx, ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()), ctx.getString(RalnevanResource.getResourceId("ralnevan_bank_notif_message")) + helper.creditItem.getValue(), contentIntent);
                // The notification ID is parsed from a string resource. Later purchase
                // notifications reuse it and so replace this one.
                notificationManager.notify(Integer.parseInt(ctx.getString(RalnevanResource.getResourceId("ralnevan_notification_id_purchase_complete"))), notification);

                // Consuming lets the item be bought again. consumeListener sends the final
                // response, "200" or "205", since receiptRejected is false here.
                helper.iabHelper.consumeAsync(purchase, helper.consumeListener);
            }
            else
            {
                // getInt throws JSONException when "error" is missing, which leads to
                // callback.fail.
                final int code = obj.getInt("error");
                if (code == 121)
                {
                    // receipt rejected by the bank; the purchase is still consumed
                    helper.receiptRejected = true;
                    helper.iabHelper.consumeAsync(purchase, helper.consumeListener);
                }
                else if (code == 122)
                {
                    // JSONObject.put returns the same object, so the response is filled in and
                    // passed in one expression.
                    helper.callback.respond("400", response
                                    .put("error", "Receipt verification is fail."));
                }
                else
                {
                    helper.callback.respond("500", response
                                    .put("error", "System error of bank."));
                }
            }
        }
        catch (final JSONException e)
        {
            Logger.error("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
            this.helper.callback.fail(e);
        }
    }

    @Override
    public final void onError(final com.ralnevan.global.android.lang.Error error, final JSONObject obj)
    {
        final JSONObject response = new JSONObject();
        try
        {
            // Applies the same code mapping as onUnexpectedObject, except that unknown codes
            // respond "0" instead of "500".
            if (error.getCode() == 121)
            {
                // receipt rejected by the bank; the purchase is still consumed
                this.helper.receiptRejected = true;
                this.helper.iabHelper.consumeAsync(purchase, this.helper.consumeListener);
            }
            else if (error.getCode() == 122)
            {
                this.helper.callback.respond("400", response
                                .put("error", "Receipt verification is fail."));
            }
            else
            {
                this.helper.callback.respond("0", response
                                .put("error", "Bank server error in receipt verification"));
            }
        }
        catch (final JSONException e)
        {
            Logger.error("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
            this.helper.callback.fail(e);
        }
    }
}
