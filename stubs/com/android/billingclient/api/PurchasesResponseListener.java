// Stand-in for Google Play Billing Library 4.x, which no registry serves here:
// the answer to a query of the held purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
