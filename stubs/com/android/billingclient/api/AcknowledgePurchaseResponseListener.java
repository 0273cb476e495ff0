// Stand-in for Google Play Billing Library 4.x, which no registry serves here:
// the answer to a purchase acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
