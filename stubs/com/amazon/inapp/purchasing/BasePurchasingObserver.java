// Stand-in for Amazon in-app purchasing v1's com.amazon.inapp.purchasing.BasePurchasingObserver: the base of an app's observer.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver implements PurchasingObserver {

    public BasePurchasingObserver(Context context) {
    }
}
