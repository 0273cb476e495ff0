// Stand-in for Google Play Billing Library 4.x, which no registry serves here: a billing client that
// connects, offers each asked product, ends every purchase flow unpaid (USER_CANCELED) and holds
// no purchase unless a test records one with recordPurchaseForTest. Answers are posted on the main
// looper, as the library answers later.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    // The purchases this device holds, by SKU; only recordPurchaseForTest writes it.
    private static final String PURCHASES = "billing_stand_in_purchases";

    private final SharedPreferences purchases;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchases = context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: makes this device hold a paid purchase of the SKU. */
    public static void recordPurchaseForTest(Context context, String sku) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("productIds", new JSONArray().put(sku))
                    .put("purchaseToken", "test-token-" + sku)
                    .put("purchaseTime", System.currentTimeMillis());
            context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE).edit().putString(sku, purchase.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    /** The flow starts, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Every flow ends with USER_CANCELED and a null purchase list, and no purchase screen
        // appears; the library shows Google Play's purchase screen and reports what the user did
        // there.
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null));
        return new BillingResult(OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each asked SKU is offered with only its id and type, with no price or title; the
                // library returns only products set up for the app.
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(OK, ""), details));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> held = heldPurchases();
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK, ""), held));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : heldPurchases()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                code = OK;
            }
        }
        final BillingResult result = new BillingResult(code, "");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private List<Purchase> heldPurchases() {
        List<Purchase> held = new ArrayList<>();
        try {
            for (Map.Entry<String, ?> entry : purchases.getAll().entrySet()) {
                held.add(new Purchase((String) entry.getValue(), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return held;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here; in the library, build throws unless pending purchases were enabled and a
         * listener was set, while this build accepts both missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
