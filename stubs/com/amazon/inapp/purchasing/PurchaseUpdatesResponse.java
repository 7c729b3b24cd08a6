// Stand-in for Amazon in-app purchasing v1's com.amazon.inapp.purchasing.PurchaseUpdatesResponse: the project only names the type
// (the stand-in store never sends one), so it declares nothing.
package com.amazon.inapp.purchasing;

public final class PurchaseUpdatesResponse {
}
