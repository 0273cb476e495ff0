// Stand-in for Google Play Billing Library 4.x, which no registry serves here:
// the answers to a connection of the billing client.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
