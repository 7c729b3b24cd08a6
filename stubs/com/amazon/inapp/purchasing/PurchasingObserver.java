// Stand-in for Amazon in-app purchasing v1's com.amazon.inapp.purchasing.PurchasingObserver: what the store answers to.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {

    void onSdkAvailable(boolean isSandboxMode);

    void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);

    void onItemDataResponse(ItemDataResponse itemDataResponse);

    void onPurchaseResponse(PurchaseResponse purchaseResponse);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
