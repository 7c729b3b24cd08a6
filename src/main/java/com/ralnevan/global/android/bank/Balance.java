/*
 * Fetches the bank balance from the server and passes it to a callback, optionally drawing the
 * amount as a PNG image. getBalance builds an HTTP client and sends a GET to the bank balance
 * path. A BankHttpResponseHandler parses the JSON reply, handles transport failures and refreshes
 * the session once on a 401. getBalanceImage sits on top of getBalance and turns its
 * BalanceCallback result into an IGetCurrentBalanceDetailsCallback result, drawing the number into
 * a bitmap and encoding it as a data URI.
 */
package com.ralnevan.global.android.bank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.util.Base64Util;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class Balance {
    /**
     * JSON field in the balance response that holds the amount.
     */
    public static final String BALANCE_KEY = "balance";
    public static final String BALANCE_UPDATED_EVENT = "BalanceMightBeUpdated";
    public static final String CURRENCY_NAME = "MobaCoin";
    private static String TAG = "Balance";

    /**
     * Receives the parsed balance with its currency name and icon, or an error.
     */
    public interface BalanceCallback {
        void onBalance(int balance, String currency, String currencyIcon);

        void onError(com.ralnevan.global.android.lang.Error error);
    }

    /**
     * Result of getBalanceImage: status and error tell success from failure, and on success
     * imageWidth is the pixel width of balanceImage, or -1 when no image was drawn.
     */
    @PrivateAPI
    public interface IGetCurrentBalanceDetailsCallback {
        void onResult(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, int imageWidth, String currency, String currencyIcon, String balanceImage);
    }

    /**
     * Same as the two-argument form with no analytics manager, so no visit id reaches the client
     * factory.
     */
    public static void getBalance(BalanceCallback callback) {
        getBalance(null, callback);
    }

    public static void getBalance(IBankAnalyticsManager bankAnalyticsManager, final BalanceCallback callback) {
        RalnevanHttpClient client;
        try {
            // The visit id from the analytics manager, if one is given, goes to the client
            // factory. A credentials configuration problem there ends the call with UNAUTHORIZED
            // before any request is made.
            client = RalnevanImpl.getInstance().newClientFactory(bankAnalyticsManager == null ? null : bankAnalyticsManager.getStorVisitId()).createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error(TAG, "Balance.get() exception:", e);
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.UNAUTHORIZED));
            return;
        }
        // The base URL comes from the configured server environment and app id, and the request
        // path below is relative to it.
        client.setBaseUrl(UrlBuilder.appDataSelfUrl(RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(), RalnevanImpl.getInstance().getAppConfig().getAppId()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath("bank/balance?os=Android");
        client.execute(request, new BankHttpResponseHandler(client, request) {
            @Override
            public final void onUnexpectedObject(JSONObject json) {
                // Any missing or mistyped field, success included, throws JSONException and
                // becomes SERVER_UNEXPECTED_RESPONSE.
                try {
                    boolean success = json.getBoolean("success");
                    if (success) {
                        // The amount arrives as a JSON number and is truncated toward zero, so
                        // 12.9 becomes 12 and -0.5 becomes 0.
                        int balance = (int) json.getDouble(Balance.BALANCE_KEY);
                        String currency = json.getString("currency");
                        String currencyIcon = json.getString("currency_icon");
                        callback.onBalance(balance, currency, currencyIcon);
                    }
                } catch (JSONException e2) {
                    Logger.error("RalnevanJsonHttpResponseHandler", e2.getMessage(), e2);
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
                }
            }

            @Override
            public final void onError(com.ralnevan.global.android.lang.Error error, JSONObject body) {
                // Errors already mapped by BankHttpResponseHandler are passed straight through.
                callback.onError(error);
            }
        });
    }

    /**
     * fontSize is both the text size and the bitmap height in pixels. A non-positive size, or a
     * missing currency or icon, skips drawing.
     */
    public static void getBalanceImage(final int fontSize, final IGetCurrentBalanceDetailsCallback callback) {
        getBalance(null, new BalanceCallback() {
            @Override
            public final void onBalance(int balance, String currency, String currencyIcon) {
                if (fontSize > 0 && currency != null && currencyIcon != null) {
                    // Render the balance as white text into a PNG data URI
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(fontSize);
                    String coinAmount = Integer.toString(balance);
                    // Width is the measured text width rounded to the nearest pixel, so 41.3
                    // becomes 41 and 41.6 becomes 42.
                    int imageWidth = (int) (paint.measureText(coinAmount) + 0.5f);
                    Bitmap image = Bitmap.createBitmap(imageWidth, fontSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    // ascent is negative and descent positive, so subtracting half their sum from
                    // the middle row centres the glyphs vertically. With height 20, ascent -18 and
                    // descent 5, the baseline is 10 + 6.5 = 16.5.
                    canvas.drawText(coinAmount, 0.0f, (image.getHeight() / 2) - ((paint.ascent() + paint.descent()) / 2.0f), paint);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    String balanceImageBytes = "data:image/png;base64," + Base64Util.encode(byteArrayOutputStream.toByteArray());
                    callback.onResult(SimpleAPIStatus.success, null, imageWidth, currency, currencyIcon, balanceImageBytes);
                    return;
                }
                // Without drawing, the call still reports success, with width -1 and no image, and
                // passes on whatever currency values arrived.
                callback.onResult(SimpleAPIStatus.success, null, -1, currency, currencyIcon, null);
            }

            @Override
            public final void onError(com.ralnevan.global.android.lang.Error error) {
                // On failure the width is 0 and every value field is null.
                callback.onResult(SimpleAPIStatus.error, error, 0, null, null, null);
            }
        });
    }
}
