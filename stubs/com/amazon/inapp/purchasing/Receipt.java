// Stand-in for Amazon in-app purchasing v1's com.amazon.inapp.purchasing.Receipt: the receipt of a paid purchase.
package com.amazon.inapp.purchasing;

public final class Receipt {

    private final String purchaseToken;

    public Receipt(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
