// Stand-in for Amazon in-app purchasing v1's com.amazon.inapp.purchasing.PurchasingManager (the Amazon Appstore):
// a purchase request answers FAILED unless a test calls setPaid(true). Like the real SDK, the answers reach the
// registered observer later, on the main thread; the SDK reports itself available, not in sandbox mode.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager {

    private static PurchasingObserver observer;
    private static boolean paid;

    /** For tests: whether the purchases that follow are paid (false, the default: they fail). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void registerObserver(final PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(false);
            }
        });
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchaseResponse response = paid
                ? new PurchaseResponse(requestId, "amazon-user", new Receipt("token-" + requestId), PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
                : new PurchaseResponse(requestId, "amazon-user", null, PurchaseResponse.PurchaseRequestStatus.FAILED);
        final PurchasingObserver purchasingObserver = observer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onPurchaseResponse(response);
            }
        });
        return requestId;
    }
}
