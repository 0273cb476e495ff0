/*
 * Wraps the Play Billing client for one-time in-app products. The constructor builds the client
 * with a purchase-update listener and starts the connection; once setup reports OK, queryPurchases
 * copies the SKUs the account already owns into Settings. purchase() succeeds at once for a SKU
 * Settings already reports as owned; otherwise it fetches that SKU's details asynchronously and
 * passes them to launchPurchaseFlow. The final result arrives in the update listener, which
 * records the SKUs, acknowledges each purchase and notifies the stored listener. That listener
 * lives in one field that each purchase call overwrites, so the most recent caller receives the
 * outcome.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.alnolor.base.model.Settings;

import java.util.ArrayList;
import java.util.List;

import util.Logger;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

public class BillingManager {

    /**
     * Set by getInstance on its first call; the constructor is public, so other instances with
     * their own clients can also be created.
     */
    private static BillingManager instance;
    private BillingClient billingClient;
    /**
     * The listener of the latest purchase call; the update callback, launch errors and detail
     * lookup errors all report to whatever is stored here at that moment.
     */
    private PurchaseListener listener;

    /**
     * Builds the instance from the application context, so the client is not tied to any single
     * Activity.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager(ScreenSize.getContext());
        }
        return instance;
    }

    public BillingManager(Context context) {
        // The listener set here receives the outcome of every billing flow this client launches,
        // including flows started by different purchase calls.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        // Code 0 is BillingResponseCode.OK; an OK code with a null or empty list
                        // fails this test and ends in the error branch below.
                        if (result.getResponseCode() == 0 && purchases != null && purchases.size() > 0) {
                            // process your purchases

                            for (Purchase purchase : purchases) {
                                // A purchase can carry several SKUs; each one is recorded so later
                                // isPurChase checks in purchase() return immediately.
                                for (String sku : purchase.getSkus()) {
                                    Settings.getInstance().setPurchase(sku, true);
                                }
                                BillingClient billingClient = BillingManager.this.billingClient;
                                // Acknowledgement is keyed by the purchase token; the response
                                // callback is empty, so its result is not passed on.
                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult result) {

                                    }
                                });
                            }
                            // onSuccess fires once per callback, after every purchase in the list
                            // has been recorded, not once per purchase.
                            if (BillingManager.this.listener != null){
                                listener.onSuccess();
                            }
                        } else if (result.getResponseCode() == 1) {
                            // user cancels purchase flow;
                            Logger.debug("user cancel purchase");
                            if (BillingManager.this.listener != null){
                                listener.onCancel();
                            }
                        } else {
                            // other codes;
                            Logger.error("error purchase");
                            if (BillingManager.this.listener != null){
                                listener.onError(result.getDebugMessage());
                            }
                        }
                    }
                }).build();

        // The connection starts during construction; until setup reports OK, isReady is false and
        // purchase reports an error instead of querying.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    // The billing client is ready, you can query purchases here.
                    Logger.debug("The billing client is ready");
                    // Copies owned SKUs into Settings as soon as the client is ready.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing in this class restarts the connection.
                Logger.error("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Opens the Play purchase screen for details obtained in purchase(); a launch that fails is
     * reported here, while a launch that succeeds is reported later through onPurchasesUpdated.
     */
    private void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, PurchaseListener listener) {
        BillingManager.this.listener = listener;
        // Readiness is checked again because this runs from an asynchronous callback, some time
        // after the check in purchase().
        if (billingClient == null || !billingClient.isReady()){
            if (BillingManager.this.listener != null){
                listener.onError("billingClient null hoặc chưa ready");
            }
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(activity, params);
        Logger.info("purchase " + skuDetails.getSku() + " responseCode: " + responseCode.getResponseCode());

        // Code 0 means only that the flow opened; success or cancellation comes later through the
        // update listener.
        if (responseCode.getResponseCode() == 0)
            return;
        Logger.error("purchase: " + responseCode.getResponseCode());
        if (BillingManager.this.listener != null){
            listener.onError(responseCode.getDebugMessage());
        }
    }

    /**
     * Buys one in-app SKU. An owned SKU succeeds at once; otherwise the details are queried and
     * the flow is launched from the query callback.
     */
    public void purchase(final Activity activity, final String sku, final PurchaseListener listener) {

        BillingManager.this.listener = listener;
        // This check runs before the readiness test, so a SKU already recorded by queryPurchases
        // reports onSuccess even while the client is not connected.
        if (Settings.getInstance().isPurChase(sku)){
            if (listener != null){
                listener.onSuccess();
            }
            return;
        }

        if (billingClient == null || !billingClient.isReady()){
            if (BillingManager.this.listener != null){
                listener.onError("billingClient null hoặc chưa ready");
            }
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // "inapp" restricts the query to one-time products, matching the type used in
        // queryPurchases.
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // Process the result
                SkuDetails skuDetailsTmp = null;
                // Only one SKU was requested, but the list is still matched by SKU string; a
                // non-OK code or an empty list leaves skuDetailsTmp null.
                if (result.getResponseCode() == 0 && skuDetailsList != null &&
                        skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Logger.info("sku name: " + skuDetails.getSku() + " price: " + skuDetails.getPrice());
                        if (skuDetails.getSku().equals(sku)) {
                            skuDetailsTmp = skuDetails;
                            break;
                        }
                    }
                }
                if (skuDetailsTmp != null) {
                    // Passing this call's own listener stores it in the shared field again, in
                    // case another call replaced it while the details were loading.
                    launchPurchaseFlow(activity, skuDetailsTmp, listener);
                } else{
                    if (BillingManager.this.listener != null){
                        BillingManager.this.listener.onError("skuDetailsTmp null");
                    }
                }
            }
        });
    }

    /**
     * Marks each in-app SKU the account owns; it only adds entries to Settings and never clears a
     * SKU.
     */
    public void queryPurchases() {
        if (billingClient == null || !billingClient.isReady()){
            return;
        }
        this.billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult dResult, List<Purchase> purchases) {
                // Any non-OK code leaves Settings unchanged and reports nothing.
                if (dResult.getResponseCode() == 0) {
                    for (Purchase purchase : purchases) {
                        for (String sku : purchase.getSkus()) {
                            Settings.getInstance().setPurchase(sku, true);
                        }
                    }
                }
            }
        });
    }


}
